/*
 * Moves one ball by its direction times speed on each move call while released, keeping sprite,
 * bounds and yPos at the same place, and reflects it off the side walls and the top. Other game
 * code steers it through the bounce methods and hit, and setFire clears onFire again from a timer
 * on the main looper.
 */
package com.welritia.game;

import android.os.Handler;
import android.os.Looper;

import java.util.Random;

public class Ball {
	public com.badlogic.gdx.graphics.g2d.d sprite;
	public com.badlogic.gdx.math.h bounds;
	private com.badlogic.gdx.graphics.j texture;
	/**
	 * The direction is a unit vector; speed is the scaled distance moved per frame.
	 */
	public float velocityX=0,velocityY=1;
	public float yPos;
	/** false while the magnet holds the ball on the paddle */
	public boolean released=true;
	/** true while the ball is on fire: it breaks bricks without bouncing off them */
	public boolean onFire;
	public boolean hitPeg;
	/**
	 * Both are in scaled pixels: speed comes from scaleY, so setNormalSpeed gives 10 per move on a
	 * 1280-high screen and 15 on a 1920-high one.
	 */
	int size,speed;
	Handler fireHandler;
	Random random=new Random();
	public Ball(){
		texture=new com.badlogic.gdx.graphics.j(com.badlogic.gdx.f.e.a("ball.png"));
		sprite=new com.badlogic.gdx.graphics.g2d.d(texture);
		size=RandomUtil.scaleX(32);
		sprite.a(size,size);
		bounds=new com.badlogic.gdx.math.h(0,0,size,size);
		setNormalSpeed();
	}
	/**
	 * x is the ball's centre, y its bottom.
	 */
	public void setPosition(float x,float y){
		// size/2 is integer division; with size 32 the left edge is x-16.
		place(x-size/2,y);
	}
	private void place(float x,float y){
		sprite.b(x,y);
		bounds.a(x,y);
		yPos=y;
	}
	/**
	 * The side walls and the top bounce the ball back; the bottom lets it go.
	 */
	public void move(){
		if(!released)
			return;
		float x=sprite.d()+velocityX*speed;
		float y=sprite.e()+velocityY*speed;
		// Clamps before turning the ball, so it never leaves the screen sideways: on a 720-wide
		// screen with size 32, x 700 becomes 688 and velocityX turns negative.
		if(x<0){
			x=0;
			bounceRight();
		}
		else if(x+size>RandomUtil.screenWidth){
			x=RandomUtil.screenWidth-size;
			bounceLeft();
		}
		if(y+size>RandomUtil.screenHeight){
			y=RandomUtil.screenHeight-size;
			bounceUp();
		}
		place(x,y);
	}
	/** off something below, so the ball goes up */
	public void bounceDown(){
		velocityY=Math.abs(velocityY);
	}
	/** off something above, so the ball goes down */
	public void bounceUp(){
		velocityY=-Math.abs(velocityY);
	}
	public void bounceLeft(){
		velocityX=-Math.abs(velocityX);
	}
	public void bounceRight(){
		velocityX=Math.abs(velocityX);
	}
	/**
	 * With chance percent, turns the ball to a new angle on its side: |velocityX| from 0.2 up to
	 * 0.2+0.3*strength, so a normal hit (1) stays steep and a strong one (2) goes flatter.
	 */
	public void hit(int chance,int strength){
		if(random.nextInt(100)<chance){
			// Keeps the horizontal side; after reset velocityX is 0, so a ball going straight up
			// turns left or right at random.
			float side=velocityX<0 ? -1 : velocityX>0 ? 1 : random.nextBoolean() ? 1 : -1;
			velocityX=side*(0.2f+random.nextFloat()*0.3f*strength);
			float up=velocityY<0 ? -1 : 1;
			// Recomputed so the direction stays a unit vector while keeping its vertical sign:
			// velocityX 0.6 gives velocityY 0.8.
			velocityY=up*(float)Math.sqrt(1-velocityX*velocityX);
		}
	}
	/**
	 * The magnet catches a free ball that is falling, not one leaving the paddle.
	 */
	public boolean canCatch(){
		return released && velocityY<0;
	}
	/**
	 * A repeat pickup restarts the 10 seconds.
	 */
	public void setFire(){
		onFire=true;
		if(fireHandler==null)
			fireHandler=new Handler(Looper.getMainLooper());
		fireHandler.removeCallbacksAndMessages(null);
		fireHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onFire=false;
			}
		}, 10000);
	}
	public void setNormalSpeed(){
		speed=RandomUtil.scaleY(10);
	}
	public void setSlowSpeed(){
		speed=RandomUtil.scaleY(6);
	}
	public void setFastSpeed(){
		speed=RandomUtil.scaleY(15);
	}
	/**
	 * Back to a free ball that starts straight up; the next first touch places it.
	 */
	public void reset(){
		released=true;
		hitPeg=false;
		velocityX=0;
		velocityY=1;
	}
	/**
	 * The bounds follow the sprite, which the paddle moves while the magnet holds the ball.
	 */
	public void render(com.badlogic.gdx.graphics.g2d.e spriteBatch){
		bounds.a(sprite.d(),sprite.e());
		yPos=sprite.e();
		sprite.a(spriteBatch);
	}
	public void dispose(){
		texture.c();
	}
}
