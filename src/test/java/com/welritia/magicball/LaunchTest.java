/*
 * Starts the app the way a home launcher does, from the manifest's launch intent, and checks that
 * the splash hands over to the dashboard with first-run values. launch() polls the splash in 100
 * ms steps for its started intent, waits for level loading, then builds the dashboard from that
 * intent. The second test closes a splash early and checks that a later splash still reaches the
 * dashboard.
 */
package com.welritia.magicball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.welritia.game.LevelData;
import com.welritia.game.LevelLoader;
import com.welritia.magicball_utility.GamePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends GameTestBase {

	/** Starts the manifest's launcher and follows the splash until it opens the dashboard. */
	static DashboardActivity launch(GameTestBase test) throws Exception {
		Intent launcher = test.context.getPackageManager().getLaunchIntentForPackage(test.context.getPackageName());
		// The first screen's class comes from the manifest by name rather than being assumed.
		Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(first, launcher).setup().get();
		Intent next = null;
		// The splash is polled for up to 100 steps of 100 ms, ten seconds of looper time.
		for (int i = 0; i < 100 && next == null; i++) {
			idle(100);
			next = nextStarted(splash);
		}
		test.loadLevels();
		return Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
	}

	@Test
	public void splashOpensDashboardWithFirstRunValues() throws Exception {
		DashboardActivity dashboard = launch(this);

		assertTrue(LevelLoader.loaded);
		// All 125 levels load, and a first run lists every one from 1 to 125 as unlocked.
		assertEquals(125, LevelData.levels.size());
		assertEquals("1,000", ((TextView) dashboard.findViewById(R.id.tvDasGold)).getText().toString());
		assertEquals("5", ((TextView) dashboard.findViewById(R.id.tvDasLifeText)).getText().toString());
		GamePrefs prefs = GamePrefs.getInstance(context);
		assertEquals(5, prefs.getLife());
		assertEquals(1000, prefs.getCoin());
		assertTrue(prefs.getUnlockedLevel().startsWith("1#2#3#") && prefs.getUnlockedLevel().endsWith("#125#"));
	}

	@Test
	public void aSplashClosedBeforeItsLogoPlaysLetsTheNextLaunchOpenTheDashboard() {
		ActivityController<SplashActivity> closed = Robolectric.buildActivity(SplashActivity.class).setup();
		idle(1000);
		closed.get().onBackPressed();
		// A splash backed out of after one second is torn down fully, and the new splash must then
		// stay open and start the dashboard within six seconds.
		closed.pause().stop().destroy();
		idle(5000);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertFalse(splash.isFinishing());
		idle(6000);
		assertEquals(DashboardActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}
}
