/*
 * Plays level 1 of the game and checks the screens around it: booster buying before play, pause,
 * save-me, time-up and the level result. play() loads the levels, seeds GamePrefs and builds
 * PlayScreenLauncher. It then takes the running PlayScreen from the launcher's static
 * gameController and reads the game's private balls and paddle by reflection. Touches go to the
 * launcher's gameView, and each idle of the main looper advances the game by that much time.
 * playUntilNextScreen repeats 16 ms frames until the game starts another activity, and each
 * follow-up screen is built from the intent that was started.
 */
package com.welritia.magicball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.badlogic.gdx.graphics.g2d.d;
import com.welritia.game.Ball;
import com.welritia.game.LevelLoader;
import com.welritia.game.PlayScreen;
import com.welritia.game.PowerBank;
import com.welritia.game.PowerUpType;
import com.welritia.magicball_utility.EventNames;
import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.LevelScoreStore;
import com.welritia.magicball_utility.MessageSender;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends GameTestBase {
	/**
	 * These four fields are set only by play(), so tests that skip play() leave them null.
	 */
	PlayScreenLauncher play;
	PlayScreen game;
	Ball ball;
	d paddle;

	/** Level 1 in the play screen, as Play on the boosters opens it, sound off for speed. */
	void play() throws Exception {
		loadLevels();
		GamePrefs prefs = GamePrefs.getInstance(context);
		prefs.setSound(false);
		prefs.setLevel(1);
		prefs.setLife(5);
		prefs.setCoin(100);
		// A new empty map replaces any placements that an earlier booster screen left in this
		// static field.
		PowerBank.positionMap = new HashMap<Integer, Integer>();
		play = Robolectric.buildActivity(PlayScreenLauncher.class).setup().get();
		// gameController is static on the launcher, so it can be read only after setup has created
		// the game.
		game = PlayScreenLauncher.gameController;
		// The first ball in the private list is the one the tests follow and steer after.
		ball = ((List<Ball>) field("balls")).get(0);
		paddle = (d) field("paddle");
		idle(1500); // the pause button's double-tap guard
	}

	Object field(String name) throws Exception {
		// getDeclaredField throws if the name is absent, which fails the test instead of returning
		// null.
		Field f = PlayScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(game);
	}

	void touch(int action, float x) {
		long t = SystemClock.uptimeMillis();
		// Every touch uses the current uptime and the view's vertical middle, so only x changes
		// between calls.
		play.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, play.gameView.getHeight() / 2f, 0));
	}

	static void press(View view) {
		long t = SystemClock.uptimeMillis();
		// These are the same down and up events as tap, but with no wait before and no idle after,
		// so the caller controls timing against the double-tap guard.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Launches the ball mid-screen and drags the paddle each frame to chase or (away) dodge it. */
	Intent playUntilNextScreen(boolean away) {
		float w = play.gameView.getWidth(), finger = w / 2;
		touch(MotionEvent.ACTION_DOWN, finger);
		Intent next = null;
		// The loop runs at most 8000 frames of 16 ms, about 128 seconds of game time, so a level
		// that never ends returns null instead of hanging.
		for (int i = 0; i < 8000 && next == null; i++) {
			float bx = ball.sprite.d() + ball.sprite.f() / 2;
			// To dodge, the paddle aims at the edge away from the ball: a ball right of centre
			// sends it to 0, otherwise to the full width.
			float aim = away ? (bx > w / 2 ? 0 : w) : bx;
			// The gap is divided by 1.3 because a drag moves the paddle 1.3 times as far as the
			// finger, so each frame closes the whole gap. For example, a 65-pixel gap moves the
			// finger 50.
			finger += (aim - paddle.d() - paddle.f() / 2) / 1.3f;
			touch(MotionEvent.ACTION_MOVE, finger);
			idle(16);
			// The loop stops as soon as the game starts any activity, either the result screen or
			// the save-me screen.
			next = nextStarted(play);
		}
		return next;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int resId(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static <T extends Activity> T open(Intent intent, Class<T> screen) {
		// The intent is checked to target the expected screen before it is built, and the 10 ms
		// idle lets work posted during setup run.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle(10);
		return activity;
	}

	@Test
	public void boostersShowTheLevelSellPowersForCoinsAndPlayPlacesThemOnBricks() throws Exception {
		loadLevels();
		GamePrefs prefs = GamePrefs.getInstance(context);
		prefs.setLevel(1);
		prefs.setLife(5);
		prefs.setCoin(330);
		// The level@value pair gives level 1 the value 2, which the booster screen shows as two
		// filled stars.
		prefs.setPoint("1@2#");
		LevelScoreStore.loadScores(context);
		SelectBoosterActivity booster = Robolectric.buildActivity(SelectBoosterActivity.class).setup().get();
		assertEquals("  Level : 01 ", booster.titleText.getText().toString());
		assertEquals(R.drawable.star_big_selected, resId(booster.star2));
		assertEquals(R.drawable.star, resId(booster.star3));

		tap(booster.meteorBuyButton);
		tap(booster.gunBuyButton);
		tap(booster.fireBuyButton);
		// Three buys take 330 coins down to 100, costing 230 in all.
		assertEquals(100, prefs.getCoin());
		assertEquals(View.GONE, booster.fireBuyButton.getVisibility());
		assertEquals(View.VISIBLE, booster.firePlus.getVisibility());
		// The entries beyond the first four are counted as the bought powers, for the placement
		// check below.
		int bought = PowerBank.selectedPowers.size() - 4;
		tap(booster.colorBuyButton); // 120 coins
		// With only 100 coins left, the 120-coin buy is refused: coins and selections stay the
		// same and an alert about too few coins is started.
		assertEquals(100, prefs.getCoin());
		assertEquals(bought + 4, PowerBank.selectedPowers.size());
		assertTrue(nextStarted(booster).getStringExtra("data").contains("enough coin"));

		tap(booster.playButton);
		// 9 bricks: the first and last fifth are skipped, so 7 powers on bricks 1-8, bought ones kept.
		assertEquals(7, PowerBank.positionMap.size());
		// Every placed brick must lie between 1 and 8, and each bought kind found on a brick
		// counts as kept. At most seven placements exist, so up to seven bought powers must
		// survive.
		int kept = 0;
		for (int brick : PowerBank.positionMap.keySet()) {
			assertTrue(brick >= 1 && brick <= 8);
			int power = PowerBank.positionMap.get(brick);
			kept += power == PowerUpType.METEOR || power == PowerUpType.GUN_SMALL || power == PowerUpType.BALL_FIRE ? 1 : 0;
		}
		assertEquals(Math.min(bought, 7), kept);
		// The launcher is started only after the looper runs, and the booster screen then
		// finishes.
		idle(10);
		assertEquals(PlayScreenLauncher.class.getName(), nextStarted(booster).getComponent().getClassName());
		assertTrue(booster.isFinishing());
	}

	@Test
	public void playWaitsWhileLevelsLoadAndOpensTheLifeStoreWithoutLives() throws Exception {
		// Clearing the static flag makes the booster screen treat the levels as still loading.
		LevelLoader.loaded = false;
		GamePrefs.getInstance(context).setLevel(1);
		LevelScoreStore.loadScores(context);
		SelectBoosterActivity booster = Robolectric.buildActivity(SelectBoosterActivity.class).setup().get();
		tap(booster.playButton);
		assertTrue(nextStarted(booster).getStringExtra("data").contains("Level is loading"));
		assertFalse(booster.isFinishing());

		loadLevels(); // the loader tells the open screen when it is done
		tap(booster.playButton);
		// No lives were stored in this test, so Play opens the life store instead of the game.
		assertEquals(LifeStoreActivity.class.getName(), nextStarted(booster).getComponent().getClassName());
		assertTrue(booster.isFinishing());
	}

	@Test
	public void touchesLaunchTheBallAndSteerThePaddleUntilTheLastBrickBreaks() throws Exception {
		play();
		assertEquals("Level : 01", play.levelText.getText().toString());
		assertEquals(View.VISIBLE, PlayScreenLauncher.footerHolder.getVisibility());
		float w = play.gameView.getWidth(), x = paddle.d();
		// The first touch only launches the ball; the move after it is what drags the paddle.
		touch(MotionEvent.ACTION_DOWN, w / 2);
		assertTrue(game.ballsLaunched);
		touch(MotionEvent.ACTION_MOVE, w / 2 + 50);
		assertEquals(x + 65, paddle.d(), 0.01); // drags move the paddle 1.3 times as far
		float y = ball.sprite.e();
		// Ten 16 ms frames after launch, the ball's vertical value read from its sprite has grown.
		idle(160);
		assertTrue(ball.sprite.e() > y);

		// Chasing the ball clears level 1, and the time left is stored as play time, which the
		// result screen turns into stars.
		Intent result = playUntilNextScreen(false);
		assertEquals(LevelUpActivity.class.getName(), result.getComponent().getClassName());
		JSONObject data = new JSONObject(result.getStringExtra("data")).getJSONObject("data");
		assertEquals(1, data.getInt("type"));
		assertEquals(90, data.getInt("score"));
		assertEquals("Score : 90", play.scoreText.getText().toString());
		assertEquals(play.timeLeft, GamePrefs.getInstance(context).getPlayTime());
	}

	@Test
	public void aFirstTouchHighOnTheScreenStartsTheBallThere() throws Exception {
		play();
		long t = SystemClock.uptimeMillis();
		play.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// The game places the ball at the height minus the touch's y, so its vertical axis runs
		// opposite to the touch axis.
		assertEquals(play.gameView.getHeight() - 50, ball.sprite.e(), 0); // touches count y from the top
	}

	@Test
	public void theClockCountsDownEachSecondFromFourMinutesAndTimeUpEndsTheLevel() throws Exception {
		play();
		touch(MotionEvent.ACTION_DOWN, 100);
		idle(16);
		assertEquals("Time 3:59 ", play.timeText.getText().toString());
		// The clock ticks from 3:59 to 3:58 only after a real second of sleep, not looper time, so
		// it follows the wall clock.
		Thread.sleep(1000);
		idle(16);
		assertEquals("Time 3:58 ", play.timeText.getText().toString());
		Intent result = null;
		// Up to 240 startTimer events, one for each second of the four minutes, are sent straight
		// to the play screen until it starts its result screen.
		for (int i = 0; i < 240 && result == null; i++) {
			MessageSender.sendToPlayScreen(MessageSender.createEventMessage(EventNames.startTimer));
			idle(1);
			result = nextStarted(play);
		}
		assertEquals("Time 0:00 ", play.timeText.getText().toString());
		LevelUpActivity up = open(result, LevelUpActivity.class);
		assertEquals(" Level Fail ", text(up, R.id.tvupTitle));
		assertEquals(" Time Up! ", text(up, R.id.tvupmyscore));
	}

	@Test
	public void pauseStopsTheLaunchedGameAndResumesRetriesOrGoesToTheMap() throws Exception {
		play();
		press(play.pauseButton);
		assertNull(nextStarted(play)); // not before the ball is launched
		// Waiting out the button guard again is needed before the ball can be launched and then
		// paused.
		idle(1500);
		touch(MotionEvent.ACTION_DOWN, 100);
		idle(160);
		press(play.pauseButton);
		// Pausing a launched ball clears ballsLaunched and starts PauseActivity, and the ball then
		// stays still for 500 ms.
		assertFalse(game.ballsLaunched);
		Intent paused = nextStarted(play);
		float y = ball.sprite.e();
		idle(500);
		assertEquals(y, ball.sprite.e(), 0);

		PauseActivity resume = open(paused, PauseActivity.class);
		// btnpause2 resumes: the next touch relaunches the ball from where it stopped.
		tap(resume.findViewById(R.id.btnpause2));
		assertTrue(resume.isFinishing());
		touch(MotionEvent.ACTION_DOWN, 10);
		assertTrue(game.ballsLaunched);
		assertEquals(y, ball.sprite.e(), 0); // the same ball, not placed anew
		idle(32);
		assertTrue(ball.sprite.e() != y);

		// The same pause intent is reused for each option. Retry finishes the play screen and
		// starts a new launcher.
		PauseActivity retry = open(paused, PauseActivity.class);
		tap(retry.findViewById(R.id.btnpause3));
		assertTrue(play.isFinishing());
		assertEquals(PlayScreenLauncher.class.getName(), nextStarted(retry).getComponent().getClassName());
		assertTrue(retry.isFinishing());

		PauseActivity map = open(paused, PauseActivity.class);
		tap(map.findViewById(R.id.btnpause1));
		assertTrue(map.isFinishing());
		assertEquals(LevelMapActivity.class.getName(), nextStarted(map).getComponent().getClassName());
	}

	@Test
	public void saveMeCountsDownAndPayingResetsTheBallElseALifeIsLost() throws Exception {
		play();
		// Dodging lets the ball fall, which marks the game not alive and opens the save-me screen.
		SaveMeActivity save = open(playUntilNextScreen(true), SaveMeActivity.class);
		assertFalse(game.alive);
		idle(450);
		ImageView progress = (ImageView) save.findViewById(R.id.ivsaveprogress);
		// After 450 ms the countdown image has moved on to its second frame.
		assertEquals(R.drawable.progress2, shadowOf(progress.getDrawable()).getCreatedFromResId());
		tap(save.findViewById(R.id.btnsaveme));
		// Paying takes 25 of the 100 coins and revives the game, and the screen finishes within
		// 200 ms.
		assertEquals(75, GamePrefs.getInstance(context).getCoin());
		assertTrue(game.alive);
		idle(200);
		assertTrue(save.isFinishing());
		touch(MotionEvent.ACTION_DOWN, 100);
		assertTrue(game.ballsLaunched);

		SaveMeActivity late = open(playUntilNextScreen(true), SaveMeActivity.class);
		// This time nobody pays. Once the 3000 ms countdown runs out, save-me closes, one life is
		// lost, the coins stay the same, and the play screen opens a result that reports the loss.
		idle(3000);
		assertTrue(late.isFinishing());
		assertEquals(4, GamePrefs.getInstance(context).getLife());
		assertEquals(75, GamePrefs.getInstance(context).getCoin());
		LevelUpActivity up = open(nextStarted(play), LevelUpActivity.class);
		assertEquals(" You lose a life! ", text(up, R.id.tvupmyscore));
	}

	@Test
	public void levelResultGivesStarsFromTimeLeftBestScoreAndUnlocksTheNextLevel() throws Exception {
		GamePrefs prefs = GamePrefs.getInstance(context);
		prefs.setLevel(3);
		prefs.setUnlockedLevel("1#2#3#");
		prefs.setPlayTime(150);
		prefs.setBestScore(400);
		LevelScoreStore.loadScores(context);
		// createLevelMessage(1, 500) builds a win result with a score of 500, the same type 1 that
		// the play screen sends after the last brick.
		Intent result = new Intent(context, LevelUpActivity.class)
				.putExtra("data", MessageSender.createLevelMessage(1, 500).toString());
		LevelUpActivity up = open(result, LevelUpActivity.class);

		assertEquals(" Level Up ", text(up, R.id.tvupTitle));
		// 150 seconds left earns two of three stars, and that count is stored for level 3 in
		// LevelScoreStore.
		assertEquals(Arrays.asList(R.drawable.star_big_selected, R.drawable.star_big_selected, R.drawable.star),
				Arrays.asList(resId(up.star1), resId(up.star2), resId(up.star3)));
		assertEquals(Integer.valueOf(2), LevelScoreStore.entries.get(3));
		assertEquals("  Score : 500  ", text(up, R.id.tvupmyscore2));
		// 500 beats the stored 400, so 500 is shown and kept as the best score.
		assertEquals("  Best score : 500 ", text(up, R.id.tvupbestscore2));
		assertEquals("1#2#3##4", prefs.getUnlockedLevel());
		assertEquals(4, prefs.getLevel());

		idle(2500);
		tap(up.findViewById(R.id.btnupnextlevel));
		assertEquals(SelectBoosterActivity.class.getName(), nextStarted(up).getComponent().getClassName());
		assertTrue(up.isFinishing());
		// A second result screen is built from the same intent to try the main-menu button, which
		// opens the level map.
		LevelUpActivity again = open(result, LevelUpActivity.class);
		idle(2500);
		tap(again.findViewById(R.id.btnupmainmenu));
		assertEquals(LevelMapActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}
}
