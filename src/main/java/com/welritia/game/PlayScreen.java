/*
 * Runs one round of a brick-breaking game: a() builds the balls, paddle, bricks, power-up targets
 * and gun sprites, and the touch methods launch the first ball, drag the paddle and trigger gun,
 * missile and magnet actions. Each call of e() draws a frame and resolves every collision in a
 * fixed order: balls against bricks, balls against the paddle, power-ups, gun shots, missiles and
 * meteors, then ball loss, movement and the win check. BrickLayer's types, sprites and powerUps
 * arrays are parallel by brick index; a type of -1 marks a broken brick and a type of 100 or more
 * marks one that needs an extra hit. Timed power-ups post an ending Runnable on a main-looper
 * Handler, delaySeconds seconds after the pickup. Round outcomes, score changes and timer ticks
 * leave through MessageSender events, so a() must run before any other method because it creates
 * every list and sprite.
 */
package com.welritia.game;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.welritia.magicball.DashboardActivity;
import com.welritia.magicball.PlayScreenLauncher;
import com.welritia.magicball_utility.EventNames;
import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.Logger;
import com.welritia.magicball_utility.MessageSender;
import com.welritia.magicball_utility.SoundManager;
import com.badlogic.gdx.b_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

/**
 * All round state lives in package-visible fields. The start* methods and the touch handlers set
 * the effect flags, and e() reads them on every call.
 */
public class PlayScreen extends b_2 implements com.badlogic.gdx.i {

    com.badlogic.gdx.graphics.g2d.e batch;
    com.badlogic.gdx.graphics.g2d.f atlas;
    com.badlogic.gdx.graphics.g camera;

    com.badlogic.gdx.graphics.g2d.d background;
    com.badlogic.gdx.graphics.g2d.d paddle;

    /**
     * Its types, sprites and powerUps arrays share one index per brick. Pegs, power-up targets and
     * every collision loop in this class rely on that shared index.
     */
    BrickLayer level;
    com.badlogic.gdx.graphics.j gunTexture;
    com.badlogic.gdx.graphics.g2d.d gunLeft, gunRight;
    ArrayList<Shot> shots;
    ArrayList<Missile> missiles;
    ArrayList<Meteor> meteors;
    /**
     * Holds one Peg per entry of level.types, in the same order. breakPeg(num) gives the peg at
     * num the sprite of the brick it breaks.
     */
    ArrayList<Peg> pegs;
    com.badlogic.gdx.graphics.j ballTexture;
    com.badlogic.gdx.graphics.g2d.d ballSprite;
    /**
     * e() reassigns this from paddle.c() on each frame before the paddle and power-up checks read
     * it.
     */
    com.badlogic.gdx.math.h paddleBounds = new com.badlogic.gdx.math.h();

    Context context;


    int screenWidth, screenHeight;
    /**
     * These hold the last result of setPaddleSize. After a() they describe the gun size, because
     * the gun sprites are sized last. The magnet catch and the resize timers overwrite them again.
     */
    int paddleWidth, paddleHeight;


    //Balls related..
    ArrayList<Ball> balls;
    /**
     * Pool of balls already placed by scatterBalls; addBalls moves them into balls when a ball
     * power-up is picked up.
     */
    ArrayList<Ball> spareBalls;

    /**
     * Keyed by brick index, and only for bricks whose level.powerUps entry is above -1, so every
     * lookup checks containsKey first.
     */
    HashMap<Integer,Target> powerUps;
    //handlers and delays
    Handler enlargeHandler;
    /**
     * Each handler is created lazily on the main looper. For the speed, resize and lower effects,
     * a null handler means the pending end was cancelled, and each ending Runnable checks for that
     * before it acts.
     */
    Handler shrinkHandler;
    Handler lowerHandler;
    Handler speedUpHandler;
    Handler slowDownHandler;
    Handler magnetHandler;
    Handler shootHandler;
    Handler missileHandler;
    /**
     * Every timed effect ends delaySeconds * 1000 ms after its latest start, which is 10000 ms
     * with the constructor's value.
     */
    int delaySeconds;

    //events
    boolean missileActive, burstActive, missileFiring,magnetActive,meteorActive;
    /**
     * Gates ball movement, power-up pickup and the once-a-second startTimer event in e(). It is
     * set by touch-down and cleared by s(), by a loss or by a win.
     */
    public boolean ballsLaunched;
    /**
     * Cleared when the round is lost, so touch-down events are ignored until resetGame sets it
     * again.
     */
    public boolean alive = true;

    /**
     * The width is scaled by RandomUtil.scaleX, and the height is derived from the scaled width so
     * the wd:ht ratio holds. For example, if scaleX(300) returned 450, the height would be 450 *
     * 70 / 300 = 105, with integer division truncating any remainder.
     */
    private void setPaddleSize( int wd, int ht ){
        paddleWidth = RandomUtil.scaleX(wd);
        paddleHeight = paddleWidth * ht / wd;
    }


    GamePrefs scoreStore;
    String logTag = "MyGdxGame";

    //constructor
    public PlayScreen(Context ctx){
        // The context is kept for level.init and GamePrefs.getInstance, which both run in a()
        // rather than here.
        context = ctx;
        delaySeconds = 10;
    }

    /**
     * Stays true until the first touch-down places ball 0. The paddle bounce in e() also requires
     * it to be false, and resetGame sets it back.
     */
    boolean firstTouch = true;
    /**
     * lastX is updated on every touch-down and drag, so each drag delta is measured from the
     * previous touch point.
     */
    int lastX, currentX;
    /**
     * Rises by 2 on each touch-up during a burst, and shots spawn only while it is below 32. That
     * allows 16 volleys, at values 0, 2, ..., 30. The guns stay drawn while it is at most 32, so
     * they disappear after the 17th release.
     */
    int burstTimer;

    /**
     * Passed as the second argument of Ball.hit: normalHit for centred or slow impacts, strongHit
     * for glancing ones.
     */
    int normalHit = 1;
    int strongHit = 2;

    /**
     * Starts at 0, so the first launched frame sends startTimer at once.
     */
    long lastSecondTick = 0;

    /**
     * The order of steps matters. The spares are filled before scatterBalls places them, and
     * level.init runs before the power-up map and the pegs read its arrays. The paddle is sized
     * before setPaddleSize is reused for the guns.
     */
    @Override
    public void a () {
        batch = new com.badlogic.gdx.graphics.g2d.e();

        new RandomUtil();
        screenWidth = RandomUtil.screenWidth;
        screenHeight = RandomUtil.screenHeight;

        camera = new com.badlogic.gdx.graphics.g( screenWidth, screenHeight );
        camera.a(false, screenWidth, screenHeight );

        //set the inputprocessor to be tracked
        com.badlogic.gdx.f.d.a(this);

        atlas = new com.badlogic.gdx.graphics.g2d.f( com.badlogic.gdx.f.e.a( "data/background.txt" ));
        background = atlas.a( "bkg" );
        background.a(screenWidth, screenHeight);

        ballTexture = new com.badlogic.gdx.graphics.j( com.badlogic.gdx.f.e.a("ball.png") );
        ballSprite = new com.badlogic.gdx.graphics.g2d.d( ballTexture );

        // The base paddle size in design units; enlargePaddle and shrinkPaddle restore the same
        // 300 by 70 through setPaddleSize.
        int pWidth = 300, pHeight = 70;

        setPaddleSize(pWidth, pHeight);

        paddle = atlas.a( "paddle" );
        paddle.a(paddleWidth, paddleHeight);
        // The y of RandomUtil.scaleY(170) is also where resetGame and the shrinkPaddleLower timer
        // put the paddle back.
        paddle.b(screenWidth / 2 - paddle.f() / 2, RandomUtil.scaleY(170));

        balls = new ArrayList<Ball>();
        spareBalls = new ArrayList<Ball>();

        // One live ball plus 12 spares. BALL_12 can therefore move the whole pool only if no other
        // ball power-up has taken from it first.
        balls.add( new Ball() );
        int count = 12;
        for( int i=0; i<count; i++ ){
            spareBalls.add(new Ball());
        }
        scatterBalls();

        level = new BrickLayer();
        level.init( context );

        powerUps = new HashMap<Integer,Target>();
        for( int i=0; i<level.powerUps.length; i++ ){
            int val = level.powerUps[i];
            if( val > -1 ){
                // Each Target gets the brick's power-up value and coordinates computed from the
                // sprite at the same index.
                powerUps.put( i, new Target( val, level.sprites[i].d() + level.sprites[i].f()/2, level.sprites[i].e()+level.sprites[i].g()/2  ) );
            }
        }


        scoreStore = GamePrefs.getInstance(context);

        gunTexture = new com.badlogic.gdx.graphics.j( com.badlogic.gdx.f.e.a("gun_big.png"));
        // setPaddleSize is reused for the gun sprites, so paddleWidth and paddleHeight now hold
        // the gun size rather than the paddle size.
        pWidth = 40;
        pHeight = 52;
        setPaddleSize( pWidth, pHeight );
        gunLeft = new com.badlogic.gdx.graphics.g2d.d( gunTexture );
        gunLeft.a(paddleWidth,paddleHeight);
        gunLeft.b( paddle.d(), paddle.e() + paddle.g()/2 );

        gunRight = new com.badlogic.gdx.graphics.g2d.d( gunTexture );
        gunRight.a(paddleWidth,paddleHeight);
        gunRight.a( true, false );
        gunRight.b( paddle.d() + paddle.f()-gunRight.f(), paddle.e() + paddle.g()/2 );

        shots = new ArrayList<Shot>();
        missiles = new ArrayList<Missile>();
        meteors = new ArrayList<Meteor>();

        pegs = new ArrayList<Peg>();
        for( int i=0; i<level.types.length; i++ ){
            pegs.add( new Peg() );
            pegs.get(i).setType( level.types[i] );
        }

        // The footer view is changed through a main-looper post, because Android views must be
        // touched on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PlayScreenLauncher.footerHolder.setVisibility( View.VISIBLE );
            }
        });
    }

    @Override
    public void s () {
        ballsLaunched = false;
    }

    @Override
    public void o () {
        for( int i=0; i<balls.size(); i++ ){
            balls.get(i).dispose();
        }
        for( int i=0; i<spareBalls.size(); i++ ){
            spareBalls.get(i).dispose();
        }
        for( int i=0; i<shots.size(); i++ ){
            shots.get(i).onHit();
        }
        for( int i=0; i<meteors.size(); i++ ){
            meteors.get(i).dispose();
        }
        for( int i=0; i<level.powerUps.length; i++ ){
            if( powerUps.containsKey(i) ){
                powerUps.get(i).dispose();
            }
        }
        level.dispose();
        batch.c();
        atlas.c();
        paddle.l().c();
        ballTexture.c();
        gunTexture.c();
        powerUps.clear();
    }

    /**
     * Each meteor starts at the given x with a y of screenHeight.
     */
    public void spawnMeteor(float x ){
        SoundManager.playMeteor();
        meteors.add( new Meteor( x, screenHeight ) );
    }

    /**
     * The peg takes the brick's sprite before the type is set to -1, and every collision loop
     * skips -1 entries from then on. Each call also sends one updateScore event.
     */
    public void breakPeg( int num ){
        SoundManager.playBrick();
        notifyScreen();
        pegs.get(num).setSprite(level.sprites[num]);
        level.types[num] = -1;
    }

    /**
     * A type of 100 or more needs one extra hit. Subtracting 100 leaves the base type, so the next
     * hit breaks the brick; for example, 103 becomes 3.
     */
    public void damagePeg( int num ){
        SoundManager.playBrickLock();
        notifyScreen();
        level.types[num] -= 100;
    }


    @Override
    public boolean d(int keycode) {
        return true;
    }

    @Override
    public boolean e(int keycode) {
        return false;
    }

    @Override
    public boolean a(char character) {
        return false;
    }

    @Override
    public boolean a(int x, int y, int pointer, int button) {
        if( alive ){
            lastX = x;
            if ( firstTouch ){
                // Touches count y from the top. If the touch is within scaleY(280) of the bottom,
                // the ball starts at scaleY(280); otherwise it starts where the touch is.
                int ny = screenHeight - y <  RandomUtil.scaleY(280) ? RandomUtil.scaleY(280) : screenHeight - y;
                balls.get(0).setPosition(x, ny);
                ballsLaunched = true;
                firstTouch = false;
            }

            // Restarts play after s() has cleared ballsLaunched without a loss; on the first touch
            // the branch above has already set it.
            if( !ballsLaunched ){
                ballsLaunched = true;
            }

           return true;
        }
        return false;
    }


    @Override
    public boolean b(int x, int y, int pointer, int button) {

        if( magnetActive ){
            releaseHeldBalls();
        }

        if( burstActive ) {

            if ( paddle.c().b(x, screenHeight - y) && burstTimer < 32 ) {
                spawnShots();
            }
            // The counter advances on every release during a burst, whether or not the touch was
            // on the paddle.
            burstTimer += 2;
        }

        if( missileActive ){
            // Releasing on the paddle switches the missiles from attached to firing. missileFiring
            // then lasts until every missile is removed.
            if ( paddle.c().b(x, screenHeight - y) ) {
                SoundManager.playMissile();
                missileActive = false;
                missileFiring = true;
            }
        }

        return true;
    }

    @Override
    public boolean a(int x, int y, int pointer) {
        currentX = x;
        int delta = currentX - lastX;
        lastX = x;
        boolean jumped  = false;
        float px = paddle.d();
        px += (delta*1.3);

        if( px > screenWidth - (paddle.f()/3)*2 ){
            px = (int) (screenWidth - (paddle.f()/3)*2);
            jumped = true;
        } else if( px < 0 - paddle.f()/3){
            px = 0 - paddle.f()/3;
            jumped = true;
        }
        paddle.b(px, paddle.e());
        // Held balls follow the paddle only when the paddle was not clamped, so they stay put
        // while it is pinned at an edge.
        if( !jumped ) {
            for( int i=0; i<balls.size(); i++ ) {
                if( magnetActive && !balls.get(i).released ) {
                    // A magnet-held ball moves by the same scaled delta and is kept between 0 and
                    // screenWidth minus its sprite's f().
                    float bx = (float) (balls.get(i).sprite.d() + (delta * 1.3));
                    if (bx < 0) {
                        bx = 0f;
                    } else if (bx > screenWidth - balls.get(i).sprite.f()) {
                        bx = screenWidth - balls.get(i).sprite.f();
                    }
                    balls.get(i).sprite.b(bx, balls.get(i).sprite.e());
                }
            }
        }

        return false;
    }

    @Override
    public boolean a(int x, int y) {
        return false;
    }

    @Override
    public boolean f(int amount) {
        return false;
    }

    /**
     * Only the live balls are touched; the spares keep their own released state.
     */
    private void releaseHeldBalls(){
        for( int i=0; i<balls.size(); i++ ) {
            balls.get(i).released = true;
        }
    }

    // 0 restores the normal speed, -1 slows the balls down, 1 speeds them up
    private void setBallsMode( int mode ){
        // Spares get the same speed, so balls added while an effect runs match the balls already
        // in play.
        if( mode == 0 ){
            for( int i=0; i<balls.size(); i++ ){
                balls.get(i).setNormalSpeed();
            }
            for( int i=0; i<spareBalls.size(); i++ ){
                spareBalls.get(i).setNormalSpeed();
            }
        } else if( mode == -1 ){
            for( int i=0; i<balls.size(); i++ ){
                balls.get(i).setSlowSpeed();
            }
            for( int i=0; i<spareBalls.size(); i++ ){
                spareBalls.get(i).setSlowSpeed();
            }
        } else if( mode == 1 ){
            for( int i=0; i<balls.size(); i++ ){
                balls.get(i).setFastSpeed();
            }
            for( int i=0; i<spareBalls.size(); i++ ){
                spareBalls.get(i).setFastSpeed();
            }
        }
    }

    /**
     * Cancels both resize timers and nulls them, so a resize that starts later replaces any
     * pending restore. The sizes still stack: a second enlarge within the window adds scaleX(60)
     * on top, and only the latest timer restores 300 by 70.
     */
    private void cancelResize(){
        if( enlargeHandler != null ) {
            enlargeHandler.removeCallbacksAndMessages( null );
            enlargeHandler = null;
        }
        if( shrinkHandler != null ) {
            shrinkHandler.removeCallbacksAndMessages( null );
            shrinkHandler = null;
        }
    }


    /**
     * A repeat pickup resets the shot counter to zero and restarts the 10 s window, reusing the
     * existing handler.
     */
    public void startBurst(){
        burstActive = true;
        burstTimer = 0;

        if( shootHandler != null ){
            shootHandler.removeCallbacksAndMessages( null );
        }

        if( shootHandler == null ) {
            shootHandler = new Handler( Looper.getMainLooper() );
        }

        shootHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                burstActive = false;
                burstTimer = 0;
            }
        }, delaySeconds * 1000 );
    }

    /**
     * A repeat pickup clears the pending end, so missileActive lasts 10 seconds from the latest
     * pickup.
     */
    public void startMissile(){
        missileActive = true;
        if( missileHandler != null ){
            missileHandler.removeCallbacksAndMessages(null);
        }
        if( missileHandler == null ) {
            missileHandler = new Handler( Looper.getMainLooper() );
        }
        missileHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                missileActive = false;
            }
        }, delaySeconds * 1000);
    }

    /**
     * The ending Runnable also releases any held ball, so no ball stays stuck to the paddle after
     * the effect ends.
     */
    public void startMagnet(){
        magnetActive = true;
        if( magnetHandler != null ){
            magnetHandler.removeCallbacksAndMessages(null);
            magnetHandler = null;
        }
        if( magnetHandler == null ) {
            magnetHandler = new Handler( Looper.getMainLooper() );
        }
        magnetHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                magnetActive = false;
                releaseHeldBalls();
            }
        }, delaySeconds * 1000);
    }

    /**
     * Speed-up and slow-down replace each other: both pending ends are cancelled first, and the
     * new effect runs for a full delaySeconds.
     */
    public void startSpeedUp(){
        cancelSpeedEffects();
        if( speedUpHandler == null ){
            speedUpHandler = new Handler( Looper.getMainLooper() );
        }
        setBallsMode(1);
        speedUpHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if( speedUpHandler != null ) {
                    setBallsMode(0);
                }
            }
        }, delaySeconds * 1000);
    }

    public void startSlowDown(){
        cancelSpeedEffects();
        if( slowDownHandler == null ){
            slowDownHandler = new Handler(Looper.getMainLooper());
        }
        setBallsMode(-1);
        slowDownHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                if( slowDownHandler != null ) {
                    setBallsMode(0);
                }
            }
        }, delaySeconds * 1000);
    }
    /**
     * Nulling the handlers makes any Runnable that is already queued skip its restore, through the
     * null checks.
     */
    public void cancelSpeedEffects(){
        if( speedUpHandler != null ){
            speedUpHandler.removeCallbacksAndMessages(null);
            speedUpHandler = null;
        }
        if( slowDownHandler != null ){
            slowDownHandler.removeCallbacksAndMessages(null);
            slowDownHandler = null;
        }
    }


    /**
     * Adds scaleY(50) to the paddle's current y on every pickup, but the restore sets an absolute
     * scaleY(170). Two pickups therefore lift it by 2 * scaleY(50), and it drops back in a single
     * step 10 s after the latest pickup.
     */
    public void shrinkPaddleLower(){
        if( lowerHandler != null) {
            lowerHandler.removeCallbacksAndMessages(null);
            lowerHandler = null;
        }
        paddle.b( paddle.d(), paddle.e() + RandomUtil.scaleY(50) );
        if( lowerHandler == null ){
            lowerHandler = new Handler( Looper.getMainLooper() );
        }
        lowerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if( lowerHandler != null ) {
                    SoundManager.playSliderDown();
                    paddle.b(paddle.d(), RandomUtil.scaleY(170));
                }
            }
        }, delaySeconds * 1000);
    }


    public void enlargePaddle(){
        cancelResize();
        paddle.a( paddle.f() + RandomUtil.scaleX(60), paddle.g() );
        if( enlargeHandler == null){
            enlargeHandler = new Handler( Looper.getMainLooper() );
        }
        enlargeHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                if( enlargeHandler != null ) {
                    // setPaddleSize also rewrites paddleWidth and paddleHeight, and then the
                    // restored values are applied to the paddle.
                    setPaddleSize(300, 70);
                    paddle.a(paddleWidth, paddleHeight);
                }
            }
        }, delaySeconds * 1000 );
    }

    public void shrinkPaddle(){

        cancelResize();

        // Subtracts scaleX(60) from paddle.f() with no lower bound, so repeated pickups shrink the
        // paddle further each time.
        paddle.a( paddle.f()-RandomUtil.scaleX(60), paddle.g() );
        if( shrinkHandler == null ){
            shrinkHandler = new Handler( Looper.getMainLooper() );
        }
        shrinkHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                if( shrinkHandler != null ) {
                    setPaddleSize(300, 70);
                    paddle.a(paddleWidth, paddleHeight);
                }
            }
        }, delaySeconds * 1000 );
    }

    /**
     * Adds one shot per gun, with 0 for the left gun and 1 for the right.
     */
    public void spawnShots(){
        SoundManager.playBullet();
        shots.add( new Shot(gunLeft, 0) );
        shots.add( new Shot(gunRight, 1));
    }

    /**
     * Compares neighbouring entries only and stops at the first mismatch; an array of length 0 or
     * 1 counts as equal.
     */
    public boolean allEqual( int[] values ){
        boolean isEqual = true;
        for( int i=1; i<values.length; i++ ){
            if( values[i-1]!=values[i] ){
                isEqual = false;
                break;
            }
        }
        return isEqual;
    }

    /**
     * Does nothing when fewer spares remain than requested. For example, after BALL_8 takes 8 of
     * the 12 spares, BALL_6 finds only 4 and adds none. The chosen balls are copied out first, so
     * removing them from spareBalls does not shift the indices still being read.
     */
    public void addBalls( int count ){
        if( count <= spareBalls.size() ){
            Ball[] array = new Ball[count];
            for( int i=0; i<count; i++ ){
                array[i] = spareBalls.get(i);
            }
            for( int i=0; i<array.length; i++ ) {
                balls.add( array[i] );
                spareBalls.remove(array[i]);
            }
        }
    }

    /**
     * Two missiles, 0 and 1, start on the paddle; e() keeps them attached while missileActive
     * holds.
     */
    public void spawnMissiles(){
        missiles.add( new Missile( paddle,0 ) );
        missiles.add( new Missile( paddle,1 ) );
    }

    @Override
    public void e () {
        com.badlogic.gdx.f.g.glClearColor( 1, 1, 1, 1 );
        com.badlogic.gdx.f.g.glClear( GLES20.GL_COLOR_BUFFER_BIT );

        batch.b(); //begin rendering
        batch.a(background, 0, 0, background.f(), background.g());

        level.render(batch);
        paddle.a(batch);


        for( int j=0; j<balls.size(); j++ ){
            balls.get(j).render(batch);
        }


        // Each ball is handled by at most one brick per frame, because the inner loop breaks after
        // the first overlap; broken (-1) bricks are skipped.
        for( int j=0; j<balls.size(); j++ ){
            for( int i=0; i<level.sprites.length; i++ ){

                if( level.types[i] != -1 ){

                    com.badlogic.gdx.math.h rect = level.sprites[i].c();

                    if( com.badlogic.gdx.math.c.a(balls.get(j).bounds, rect) ) {
                        balls.get(j).hitPeg = true;

                        // Only a break releases the brick's power-up. Setting collected makes the
                        // target render and lets the paddle catch it.
                        if( level.types[i] >= 100 ) {
                            damagePeg(i);
                        } else {
                            breakPeg(i);


                            if (level.powerUps[i] > -1 && powerUps.containsKey(i) ) {
                                if (!powerUps.get(i).collected) {
                                    powerUps.get(i).collected = true;
                                }
                            }
                        }


                        // A ball on fire passes through without bouncing or taking a hit, though
                        // the brick is still damaged or broken above.
                        if( !balls.get(j).onFire ) {

                            // The vertical and horizontal tests are separate, so one impact can
                            // bounce the ball on both axes.
                            if ( balls.get(j).bounds.b - balls.get(j).bounds.c >= rect.b()) {
                                balls.get(j).bounceDown();

                            } else if (balls.get(j).bounds.b + balls.get(j).bounds.c <= rect.b() + rect.d()) {
                                balls.get(j).bounceUp();
                            }


                            if (balls.get(j).bounds.a <= rect.a()) {
                                balls.get(j).bounceLeft();

                                // A ball with a velocityX magnitude below 0.2 gets hit(50,
                                // normalHit), while a faster one gets the glancing hit(20,
                                // strongHit).
                                if( Math.abs(balls.get(j).velocityX) < 0.2 ){
                                    balls.get(j).hit( 50, normalHit );
                                } else {
                                    balls.get(j).hit(20, strongHit);
                                }

                            } else if (balls.get(j).bounds.a >= rect.a() + rect.c()) {
                                balls.get(j).bounceRight();
                                if( Math.abs(balls.get(j).velocityX) < 0.2 ){
                                    balls.get(j).hit(50, normalHit);
                                } else {
                                    balls.get(j).hit(20, strongHit);
                                }
                            } else {
                                balls.get(j).hit(50, normalHit );
                            }
                        }
                        // The brick sprite is reloaded after a damage as well as after a break.
                        level.reloadSprite( i );

                        break;
                    }

                }
            }
        }

        // Pegs are drawn after the brick loop, so a brick broken in this frame already shows its
        // peg.
        for( int i=0; i<pegs.size(); i++ ){
            pegs.get(i).render(batch);
        }

        paddleBounds = paddle.c();
        float sliderThreshold = paddle.e() + (paddle.g()/3);

        for( int j=0; j<balls.size(); j++ ){
            // A ball bounces only if it overlaps the paddle, play has begun, and its yPos is at
            // least paddle.e() + paddle.g() / 3.
            if( com.badlogic.gdx.math.c.a( balls.get(j).bounds, paddleBounds ) && !firstTouch && balls.get(j).yPos >= sliderThreshold ) {

                SoundManager.playSliderTouch();

                if( magnetActive && balls.get(j).canCatch() ){

                    // setPaddleSize(300, 63) is used only to get paddleHeight for seating the
                    // caught ball; the paddle sprite is not resized. All balls are released first,
                    // so only this ball is held.
                    setPaddleSize(300, 63);
                    releaseHeldBalls();
                    balls.get(j).released = false;
                    balls.get(j).sprite.b(balls.get(j).sprite.d(),  paddle.e()+paddleHeight);
                }

                balls.get(j).bounceDown();

                // paddleBounds.c() is split into thirds. The outer thirds send the ball left or
                // right, and the middle third only changes the hit. Nothing here happens until the
                // brick loop has set hitPeg.
                float third = paddleBounds.c() / 3;

                if (balls.get(j).bounds.a >= paddleBounds.a() && balls.get(j).bounds.a < paddleBounds.a() + third) {
                    balls.get(j).bounceLeft();
                    if (balls.get(j).hitPeg) {
                        balls.get(j).hit(33, strongHit);
                    }
                } else if (balls.get(j).bounds.a > paddleBounds.a() + third * 2 && balls.get(j).bounds.a <= paddleBounds.a() + paddleBounds.c()) {
                    balls.get(j).bounceRight();
                    if (balls.get(j).hitPeg) {
                        balls.get(j).hit(33, strongHit);
                    }
                } else if (balls.get(j).bounds.a >= paddleBounds.a() + third && balls.get(j).bounds.a <= (third * 2) + paddleBounds.a()){
                    if( balls.get(j).hitPeg ) {
                        balls.get(j).hit(100, normalHit);
                    }
                }
            }
        }

        for( int i=0; i<level.powerUps.length; i++ ){
            if( powerUps.containsKey(i) ) {
                if( powerUps.get(i).collected ){
                    powerUps.get(i).render(batch);
                }

                // A target can be picked up only after its brick released it, while it overlaps
                // the paddle and play is running. Clearing collected means it is picked up once.
                if ( com.badlogic.gdx.math.c.a(powerUps.get(i).bounds, paddleBounds ) && powerUps.get(i).collected && ballsLaunched ) {
                    SoundManager.playPowerGet();
                    powerUps.get(i).collected = false;
                    powerUps.get(i).startTimer(System.currentTimeMillis());
                    // The BALL_n types try to move n spares into play, subject to the limit in
                    // addBalls.
                    if (powerUps.get(i).type == PowerUpType.BALL_3) {
                        addBalls(3);
                    } else if ( powerUps.get(i).type == PowerUpType.BALL_6) {
                        addBalls(6);
                    } else if (powerUps.get(i).type == PowerUpType.BALL_8) {
                        addBalls(8);
                    } else if (powerUps.get(i).type == PowerUpType.BALL_12) {
                        addBalls(12);
                    } else if (powerUps.get(i).type == PowerUpType.SLIDER_DECREASE) {
                        SoundManager.playSliderSmall();
                        shrinkPaddle();
                    } else if (powerUps.get(i).type == PowerUpType.SLIDER_INCREASE) {
                        SoundManager.playSliderBig();
                        enlargePaddle();
                    } else if (powerUps.get(i).type == PowerUpType.SLIDER_UP) {
                        SoundManager.playSliderUp();
                        shrinkPaddleLower();
                    } else if (powerUps.get(i).type == PowerUpType.SPEED_UP) {
                        startSpeedUp();
                    } else if (powerUps.get(i).type == PowerUpType.SPEED_DOWN) {
                        startSlowDown();
                    } else if (powerUps.get(i).type == PowerUpType.LIFE_INCREASE) {
                        scoreStore.setLife(scoreStore.getLife() + 1);
                    } else if( powerUps.get(i).type == PowerUpType.LIFE_DECREASE ) {
                        // The timestamp is written only if the dashboard timer is not already
                        // running. Lives never drop below 0 here.
                        if( !DashboardActivity.isTimerRunning ){
                            scoreStore.setTimeStamp( System.currentTimeMillis() );
                        }
                        if (scoreStore.getLife() >= 1) {
                           scoreStore.setLife(scoreStore.getLife() - 1);
                        }
                    } else if( powerUps.get(i).type == PowerUpType.BALL_FIRE ){
                        // The spares are set on fire too, so balls added later while the effect
                        // holds are also on fire.
                        for( int k=0; k<balls.size(); k++  ){
                            balls.get(k).setFire();
                        }
                        for( int m=0; m<spareBalls.size(); m++ ){
                            spareBalls.get(m).setFire();
                        }
                    } else if ( powerUps.get(i).type == PowerUpType.MAGNET ) {
                        startMagnet();
                    } else if( powerUps.get(i).type == PowerUpType.BOMB_COLT) {
                        // Collects the base type of every unbroken brick, with damaged ones
                        // stripped of the 100, and picks one at random. The choice is weighted by
                        // the number of bricks: for types [3, 103, 5, -1] the list is [3, 3, 5],
                        // so type 3 wins with chance 2/3, and then both the first and the second
                        // brick break.
                        SoundManager.playColorBomb();
                        ArrayList<Integer> temp = new ArrayList<Integer>();
                        for( int k=0; k<level.types.length; k++ ){
                            int pv = level.types[k];
                            if( pv >= 100 ){
                                pv -= 100;
                            }
                            if( pv >= 0 ){
                                temp.add(pv);
                            }
                        }
                        if( temp.size() > 0 ) {
                            Collections.shuffle(temp);
                            int col = temp.get(0);
                            for( int k=0; k<level.types.length; k++ ){
                                int pv = level.types[k];
                                if( pv == col || pv == col + 100 ){
                                    breakPeg(k);
                                    if (powerUps.containsKey(k) && !powerUps.get(k).collected ) {
                                        powerUps.get(k).collected = true;
                                    }
                                }
                            }
                        }
                        temp.clear();
                    } else if( powerUps.get(i).type == PowerUpType.COIN_GOLD ) {
                        scoreStore.setCoin(scoreStore.getCoin() + 10L);
                    } else if (powerUps.get(i).type == PowerUpType.GUN_SMALL ) {
                        startBurst();
                    } else if ( powerUps.get(i).type == PowerUpType.MISSILE_BIG ) {
                        spawnMissiles();
                        startMissile();
                    } else if ( powerUps.get(i).type == PowerUpType.METEOR ){
                        // Any unbroken brick, damaged or not, can be chosen. The meteor falls from
                        // the top at the x computed from that brick's sprite.
                        ArrayList<com.badlogic.gdx.graphics.g2d.d> temp = new ArrayList<com.badlogic.gdx.graphics.g2d.d>();
                        for( int k=0; k<level.types.length; k++ ){
                            if( level.types[k] >= 0 ){
                                temp.add(level.sprites[k]);
                            }
                        }
                        if( temp.size() > 0 ) {
                            Collections.shuffle(temp);
                            spawnMeteor( temp.get(0).d() + (temp.get(0).f()/2) );
                        }
                        temp.clear();
                        // Makes the render loop process meteors until the meteors list is empty.
                        meteorActive = true;
                    }
                }

                if ( powerUps.get(i).active ){


                    // Every active target gets the current time and an effect update on each
                    // frame, whether or not a ball touches it.
                    powerUps.get(i).setTimeStamp( System.currentTimeMillis() );
                    powerUps.get(i).updateEffect();
                    if( powerUps.get(i).type == PowerUpType.CHAIN_POWER ){
                        // The first ball overlapping chainArea ends the effect and is sent into
                        // bounceDown.
                        for( int j=0; j<balls.size(); j++ ) {
                            if( com.badlogic.gdx.math.c.a( balls.get(j).bounds, powerUps.get(i).chainArea ) ) {
                                powerUps.get(i).active = false;
                                balls.get(j).bounceDown();
                            }
                        }
                    } else if( powerUps.get(i).type == PowerUpType.LEVEL_UP ) {
                        for( int j=0; j<balls.size(); j++ ){

                            // Needs both tests to pass on levelUpArea. Every remaining brick then
                            // breaks; a damaged brick first loses its 100 and sends an extra
                            // updateScore. Because all types become -1, the win check later in
                            // this same frame succeeds.
                            if( com.badlogic.gdx.math.c.a( powerUps.get(i).levelUpArea, balls.get(j).bounds ) &&
                                powerUps.get(i).levelUpArea.a( balls.get(j).bounds )) {
                                Logger.logInfo(logTag, "LEVEL UP CALL");
                                balls.get(j).released = false;
                                powerUps.get(i).active = false;
                                for( int k=0; k<level.types.length; k++ ){
                                    if( level.types[k] > -1 ){
                                        if( level.types[k] >= 100 ){
                                            level.types[k] -= 100;
                                            notifyScreen();
                                        }
                                        breakPeg(k);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if( burstActive ){
            // The guns follow the paddle and are drawn only while burstTimer is at most 32.
            if( burstTimer <= 32 ) {
                gunLeft.b(paddle.d(), paddle.e() + paddle.g() / 2);
                gunRight.b(paddle.d() + paddle.f() - gunRight.f(), paddle.e() + paddle.g() / 2);
                batch.a(gunLeft, gunLeft.d(), gunLeft.e(), gunLeft.f(), gunLeft.g());
                batch.a(gunRight, gunRight.d(), gunRight.e(), gunRight.f(), gunRight.g());
            }
        }

        if( shots.size() > 0 ){
            for( int i=0; i<shots.size(); i++ ){
                shots.get( i ).render(batch);

                // Each shot breaks at most one brick per frame. onHit leaves the shot's sprite
                // null, which the removal check below uses.
                for( int j=0; j<level.types.length; j++ ){
                    if( level.types[j] != -1 ){
                        if( shots.get(i).sprite != null ){
                            if( com.badlogic.gdx.math.c.a( shots.get(i).sprite.c(), level.sprites[j].c() ) ){
                                breakPeg(j);
                                shots.get(i).onHit();
                                if (powerUps.containsKey(j) ) {
                                    if (!powerUps.get(j).collected) {
                                        powerUps.get(j).collected = true;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }

                if( shots.get(i).sprite == null ) {
                    shots.remove(shots.get(i));
                    Logger.logInfo( logTag, "REMOVED "+i);
                }
            }
        }

        if( missileActive ){
            for( int i=0; i<missiles.size(); i++ ) {
                // While armed, the missiles are placed on the paddle again each frame, so they
                // follow its moves.
                missiles.get(i).attachTo( paddle );
                missiles.get(i).draw(batch);
            }
        } else if( missileFiring ){
            for( int i=0; i<missiles.size(); i++ ) {
                if( missiles.get(i).sprite != null ){
                    missiles.get(i).update(batch);
                } else {
                    missiles.remove(missiles.get(i));
                }
            }
            // Each missile breaks at most one brick per frame while firing.
            for( int i=0; i<missiles.size(); i++ ) {
                for( int j=0; j<level.types.length; j++ ){
                    if( level.types[j] != -1 ){
                        if( missiles.get(i).sprite != null ){
                            if( com.badlogic.gdx.math.c.a( missiles.get(i).sprite.c(), level.sprites[j].c() ) ){
                                breakPeg(j);
                                if (powerUps.containsKey(j) ) {
                                    if (!powerUps.get(j).collected) {
                                        powerUps.get(j).collected = true;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // Firing ends only when no missiles are left.
            if( missiles.size() == 0 ) {
                missileFiring = false;
            }
        }

        if( meteorActive ){
            // This check runs before the loop, so meteorActive is cleared one frame after the
            // last meteor is removed.
            if( meteors.size() == 0 ){
                meteorActive = false;
            }
            for( int i=0; i<meteors.size(); i++ ){
                Meteor meteor = meteors.get(i);
                for( int j=0; j<level.types.length; j++ ){
                    if( level.types[j] != -1 ){
                        // A meteor breaks at most one brick per frame, and only while its particle
                        // effect exists; a meteor whose effect is gone is removed instead of
                        // drawn.
                        if( meteor.particleEffect != null ){
                            if( com.badlogic.gdx.math.c.a( level.sprites[j].c(), meteor.bounds ) ){
                                breakPeg(j);
                                if (powerUps.containsKey(j) ) {
                                    if (!powerUps.get(j).collected) {
                                        powerUps.get(j).collected = true;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                if( meteor.particleEffect != null ) {
                    meteor.render(batch);
                } else {
                    meteors.remove(meteors.get(i));
                }
            }

        }

        // With several balls in play, balls below scaleY(30) are dropped, down to the last one.
        // Only the last ball's loss, or running out of lives, ends the round.
        if ( balls.size() > 1 ) {
            for(int j=0; j< balls.size(); j++ ) {
                int ht = RandomUtil.scaleY(30);
                if (balls.size() > 1 && balls.get(j).sprite.e() < ht) {
                    // j-- keeps the index on the ball that shifts into this slot, and the size
                    // check inside the loop always leaves at least one ball.
                    balls.remove(j--).dispose();
                }
            }
        } else if( balls.size() == 1 && ballsLaunched ){
            int ht = RandomUtil.scaleY(30);
            // The loss fires once: ballsLaunched and alive are cleared, so neither this branch nor
            // touch-down acts again until resetGame.
            if( (balls.get(0).sprite.e() < ht) || scoreStore.getLife() <= 0 ){
                alive = false;
                ballsLaunched = false;
                MessageSender.sendToPlayScreen( MessageSender.createEventMessage(EventNames.openSaveMe) );
            }
        }


        if( ballsLaunched ) {

            for (int j = 0; j < balls.size(); j++) {
                // Every live ball moves once per frame, and only after all the collision handling
                // above.
                balls.get(j).move();
            }

            if( balls.size() == 0 || scoreStore.getLife() <= 0 ){
                ballsLaunched = false;
                alive = false;
                MessageSender.sendToPlayScreen( MessageSender.createEventMessage(EventNames.openSaveMe) );
            } else {
                // Once every brick is broken, all entries are -1 and compare equal; unbroken
                // bricks of one type compare equal too, so the first entry must be -1. ballsLaunched
                // is cleared at once so the delayed success event is posted only once.
                if( allEqual(level.types) && level.types.length > 0 && level.types[0] == -1 ){
                    ballsLaunched = false;
                    Handler mPostHandler = new Handler(Looper.getMainLooper());
                    // The levelSuccess event is delayed by 1000 ms on the main looper.
                    mPostHandler.postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            MessageSender.sendToPlayScreen( MessageSender.createEventMessage(EventNames.levelSuccess) );
                        }
                    }, 1000 );
                }
            }
        }

        if( ballsLaunched ){
            // Sends startTimer at most once per 1000 ms of wall-clock time while play runs.
            if( (System.currentTimeMillis()-lastSecondTick) >= 1000 ){
                lastSecondTick = System.currentTimeMillis();
                MessageSender.sendToPlayScreen( MessageSender.createEventMessage( EventNames.startTimer ));
            }
        }


        batch.d(); //end rendering


    }

    public void notifyScreen() {
        // Sent once for each break or damage, so a single frame can send several events.
        MessageSender.sendToPlayScreen( MessageSender.createEventMessage(EventNames.updateScore));
    }


    public void scatterBalls(){
        for( int i=0; i<spareBalls.size(); i++ ){
            int[] val = randomPosition();

            // Clamps the design-unit y to at least 280 before both coordinates are scaled to the
            // screen.
            val[1] = val[1] < 280 ? 280 : val[1];

            val[0] = RandomUtil.scaleX(val[0]);
            val[1] = RandomUtil.scaleY(val[1]);

            spareBalls.get(i).setPosition(val[0], val[1]);

            // A spare with a velocityX magnitude below 0.3 is given hit(100, normalHit).
            if( Math.abs(spareBalls.get(i).velocityX) < 0.3 ){
                spareBalls.get(i).hit(100, normalHit );
            }
        }
    }

    public int[] randomPosition(){
        int[] pos = new int[2];
        Random rd = new Random();
        int rx = 10, ry = 280;
        // nextInt(691) gives 0 to 690, so rx runs from 10 to 700; nextInt(421) gives ry from 280
        // to 700. Both are design units that the caller scales.
        rx += rd.nextInt( 700 - 9 );
        ry += rd.nextInt( 700 - 279 );
        pos[0] = rx;
        pos[1] = ry;
        return  pos;
    }

    public void resetGame(){
        // Touches only the three flags, ball 0 and the paddle position; extra balls, spares and
        // any running effect timers keep their state.
        alive = true;
        ballsLaunched = false;
        firstTouch = true;
        balls.get(0).reset();
        Logger.logInfo(logTag, "RESET CALLL ");
        paddle.b( (screenWidth/2 - paddle.f()/2), RandomUtil.scaleY(170) );
    }

}
