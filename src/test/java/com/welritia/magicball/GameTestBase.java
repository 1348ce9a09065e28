/*
 * Base class for the Robolectric tests. Before each test it resets the app's static state, makes
 * every media source report a length, and reports the app's dashboard as the running task. It also
 * offers helpers that advance the main looper, tap views, pop the next started intent and wait for
 * the level loader.
 */
package com.welritia.magicball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welritia.game.LevelLoader;
import com.welritia.magicball_utility.FontManager;
import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.LevelScoreStore;
import com.welritia.magicball_utility.SoundManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Collections;

/**
 * Gives each test what a device has (the app's own task in front, playable raw sounds) and clears
 * the app's static singletons, which outlive one test's application.
 */
public abstract class GameTestBase {
	protected Context context;

	@Before
	public void setUpDevice() {
		context = RuntimeEnvironment.getApplication();
		// The dashboard flags are cleared along with the singletons, since a countdown flag left
		// set would carry into the next test's dashboard.
		GamePrefs.instance = null;
		SoundManager.instance = null;
		FontManager.instance = null;
		LevelScoreStore.entries = null;
		DashboardActivity.isActive = false;
		DashboardActivity.isTimerRunning = false;
		// Every media source reports a 1000 ms duration and no preparation delay, so players can
		// start and report isPlaying.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context.getPackageName(), DashboardActivity.class.getName());
		task.baseActivity = task.topActivity;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// SoundManager plays only while this package's task is in front, as ScreensTest shows by
		// swapping in another app's task.
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A finger down and up on the view, after the screens' double-tap guard has passed. */
	protected static void tap(View view) {
		// 1100 ms clears the screens' one-second double-tap guard. The down and up events 50 ms
		// apart make a plain tap, and the idle after lets posted work run.
		idle(1100);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(10);
	}

	protected static Intent nextStarted(Activity activity) {
		// Each call removes one intent, so the next call returns the following one or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Runs LevelLoader's background task until the levels are in. */
	protected void loadLevels() throws InterruptedException {
		// A loader is created only if nothing is loaded yet. The loop then waits up to 500 rounds
		// of 10 ms, about five seconds, running main-looper work each round so the completion
		// posted back can set loaded.
		if (!LevelLoader.loaded) {
			new LevelLoader(context);
		}
		for (int i = 0; i < 500 && !LevelLoader.loaded; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
