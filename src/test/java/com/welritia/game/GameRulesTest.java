/*
 * Plays PlayScreen levels under Robolectric and checks power-up effects, brick hits, level
 * clearing, meteors and LevelLoader parsing. start sets the prefs and PowerBank.positionMap,
 * launches PlayScreenLauncher and freezes the first ball, then catchPower and hitFromBelow each
 * stage one event and let frames pass with idle. Game state lives in statics such as
 * PowerBank.positionMap, PlayScreenLauncher.gameController and LevelLoader.loaded, which is why
 * start replaces the map and the @After hook resets the loaded flag.
 */
package com.welritia.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritia.magicball.GameTestBase;
import com.welritia.magicball.LevelUpActivity;
import com.welritia.magicball.PlayScreenLauncher;
import com.welritia.magicball.R;
import com.welritia.magicball_utility.GamePrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest extends GameTestBase {
	PlayScreenLauncher play;
	PlayScreen game;
	Ball ball;

	/** The level running with its ball launched and held still, powers on the given bricks. */
	void start(int level, int... brickPowers) throws Exception {
		loadLevels();
		GamePrefs prefs = GamePrefs.getInstance(context);
		prefs.setSound(false);
		prefs.setLevel(level);
		prefs.setLife(5);
		prefs.setCoin(100);
		// A fresh map per test, so no power positions remain from an earlier test; brickPowers are
		// read as (brick index, power type) pairs.
		PowerBank.positionMap = new HashMap<Integer, Integer>();
		for (int i = 0; i < brickPowers.length; i += 2) {
			PowerBank.positionMap.put(brickPowers[i], brickPowers[i + 1]);
		}
		play = Robolectric.buildActivity(PlayScreenLauncher.class).setup().get();
		game = PlayScreenLauncher.gameController;
		FrameLayout holder = (FrameLayout) play.findViewById(R.id.gameholder);
		View view = holder.getChildAt(holder.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		ball = game.balls.get(0);
		// move returns at once while released is false, so the ball stays where it is until a
		// helper moves it.
		ball.released = false;
	}

	/** The brick's power breaks loose and the paddle is under it on the next frame. */
	void catchPower(int brick) {
		Target power = game.powerUps.get(brick);
		power.collected = true;
		// The paddle is put just offset from the power's bounds so they overlap on the next 16 ms
		// frame, then moved back to its fixed spot at scaleY(170) so later frames catch nothing
		// else.
		game.paddle.b(power.bounds.a - 10, power.bounds.b - 10);
		idle(16);
		game.paddle.b(0, RandomUtil.scaleY(170));
	}

	/** The ball flies straight up into the brick. */
	void hitFromBelow(int brick) {
		com.badlogic.gdx.math.h rect = game.level.sprites[brick].c();
		ball.reset();
		// Centred under the brick with a one-pixel gap, so reset's straight-up direction carries
		// it into the brick within two frames; holding it again afterwards stops further moves.
		ball.setPosition(rect.a + rect.c / 2, rect.b - ball.sprite.f() - 1);
		idle(32);
		ball.released = false;
	}

	String score() {
		return ((TextView) play.findViewById(R.id.tvPlayScore)).getText().toString();
	}

	@After
	public void reloadRealLevels() {
		// Forces the next test to load levels again, so one test's own level file does not carry
		// over.
		LevelLoader.loaded = false;
	}

	@Test
	public void caughtPowerUpsSetFireResizeThePaddleAddBallsAndPayCoins() throws Exception {
		start(1, 1, PowerUpType.BALL_FIRE, 2, PowerUpType.SLIDER_INCREASE, 3, PowerUpType.COIN_GOLD,
				4, PowerUpType.BALL_3, 5, PowerUpType.BALL_12);
		float width = game.paddle.f();
		catchPower(1);
		catchPower(2);
		catchPower(3);
		// 100 starting coins plus 10 from COIN_GOLD.
		assertEquals(110, GamePrefs.getInstance(context).getCoin());
		// SLIDER_INCREASE widens the paddle by scaleX(60); after the 10 seconds it is back at
		// scaleX(300).
		assertEquals(width + RandomUtil.scaleX(60), game.paddle.f(), 0);
		assertTrue(ball.onFire && game.spareBalls.get(11).onFire);
		hitFromBelow(7); // a fire ball breaks bricks without bouncing off them
		assertEquals(-1, game.level.types[7]);
		assertTrue(ball.velocityY > 0);
		idle(10000);
		assertEquals(RandomUtil.scaleX(300), game.paddle.f(), 0);
		assertFalse(ball.onFire);

		catchPower(4);
		// BALL_3 moves three spares into play: 1+3 = 4 balls, leaving 12-3 = 9 spares.
		assertEquals(4, game.balls.size());
		assertEquals(9, game.spareBalls.size());
		catchPower(5); // 12 more than the 9 spares left: none
		assertEquals(4, game.balls.size());
	}

	@Test
	public void twoHitBricksChangeOnTheFirstHitAndTheLevelUpHoleBreaksAllTheRest() throws Exception {
		start(27, 4, PowerUpType.LEVEL_UP);
		int type = game.level.types[0];
		// Types of 100 or more take two hits; the first subtracts 100 and turns the ball down, and
		// each hit scores 10.
		assertTrue(type >= 100);
		hitFromBelow(0);
		assertEquals(type - 100, game.level.types[0]);
		assertTrue(ball.velocityY < 0);
		assertEquals("Score : 10", score());
		hitFromBelow(0);
		assertEquals(-1, game.level.types[0]);
		assertEquals("Score : 20", score());

		catchPower(4);
		// Centre at mid-width with its bottom 10 above half height, which puts the whole ball
		// inside levelUpArea.
		ball.setPosition(RandomUtil.screenWidth / 2, RandomUtil.screenHeight / 2 + 10);
		idle(16);
		assertArrayEquals(new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1}, game.level.types);
		// 20 from the two hits, then 8 bricks × 2 hits × 10 = 160.
		assertEquals("Score : 180", score()); // 8 two-hit bricks left, 10 points a hit
		idle(1000);
		Intent result = shadowOf(play).getNextStartedActivity();
		assertEquals(LevelUpActivity.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getStringExtra("data").contains("\"type\":1"));
	}

	@Test
	public void theLevelIsClearedOnlyOnceEveryBrickIsBroken() throws Exception {
		start(1);
		Arrays.fill(game.level.types, 2); // unbroken bricks, all of one type
		// No activity starts after 1100 ms while any brick is unbroken.
		idle(1100);
		assertNull(shadowOf(play).getNextStartedActivity());

		start(126); // past the last level: laid out with no bricks
		assertEquals(0, game.level.types.length);
		idle(1100);
		assertNull(shadowOf(play).getNextStartedActivity());
	}

	@Test
	public void aMeteorFallsOffTheScreenAndIsDisposedAndOneCaughtAfterTheLastBrickFiresNothing() throws Exception {
		start(1, 4, PowerUpType.METEOR, 5, PowerUpType.METEOR);
		catchPower(4);
		Meteor meteor = game.meteors.get(0);
		com.badlogic.gdx.graphics.g2d.b effect = meteor.particleEffect;
		// 400 frames of 16 ms (6.4 s) give the meteor time to leave the screen; the effect
		// reference is kept so its disposal can be checked afterwards.
		idle(16 * 400);
		assertTrue(game.meteors.isEmpty());
		assertTrue(effect.disposed);

		Arrays.fill(game.level.types, -1);
		catchPower(5);
		assertTrue(game.meteors.isEmpty());
	}

	@Test
	public void levelLoaderReadsMissingValuesAsZeroMarksStateTwoAndOffsetsPositions() throws Exception {
		File apk = File.createTempFile("levels", ".apk");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			out.putNextEntry(new ZipEntry("assets/ModeFree.xml"));
			out.write(("<Levels><Level>"
					+ "<Sprite><Type>3</Type><StateValue>2</StateValue><xPosition>150</xPosition><yPosition>950</yPosition><Rotation>45</Rotation></Sprite>"
					+ "<Sprite></Sprite>"
					+ "<Sprite><Type>1.6</Type><xPosition>800</xPosition><yPosition>10.4</yPosition></Sprite>"
					+ "<Sprite><Type>7</Type></Sprite>"
					+ "</Level><Level><Sprite><Type>6</Type><StateValue>2</StateValue></Sprite></Level></Levels>").getBytes());
		}
		final AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		// Clears the loaded flag so loadLevels reads this file, through the wrapped context whose
		// getAssets returns it.
		LevelLoader.loaded = false;
		context = new ContextWrapper(context) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
		loadLevels();

		assertEquals(2, LevelData.levels.size());
		assertEquals(3, LevelData.getLevelSize(0));
		// Type 3 with StateValue 2 becomes 103, y 950 becomes 1100 (+150) and rotation 45 is kept;
		// x 150 becomes 107.
		assertArrayEquals(new Integer[] {103, 107, 1100, 45}, LevelData.getLevel(0).get(0));
		// The empty sprite reads as zeros: type 0, rotation 0, y 0 + 150, and x is offset to -38.
		assertArrayEquals(new Integer[] {0, -38, 150, 0}, LevelData.getLevel(0).get(1));
		// Decimals round to the nearest whole number: type 1.6 gives 2 and y 10.4 gives 10 before
		// the +150. The Type 7 sprite is not in the level.
		assertArrayEquals(new Integer[] {2, 762, 160, 0}, LevelData.getLevel(0).get(2));
		// A level whose only sprite is Type 6 with StateValue 2 ends up with no sprites.
		assertEquals(0, LevelData.getLevelSize(1));
	}
}
