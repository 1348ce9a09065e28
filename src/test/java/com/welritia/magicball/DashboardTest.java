/*
 * Drives the dashboard screen under Robolectric. Each test seeds GamePrefs before building the
 * activity, because onCreate reads coins, lives, the life stamp and the open counter. Tests then
 * advance the main looper to run the life countdown and the rate prompt, tap controls, and build
 * the rate and alert screens from the intents the dashboard started. The shared GamePrefs
 * singleton and the static isTimerRunning flag carry state between screens within one test, and
 * GameTestBase resets both before each test.
 */
package com.welritia.magicball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welritia.magicball_utility.GamePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends GameTestBase {

	/** A returning player's dashboard: the first-run defaults are already written. */
	static DashboardActivity open(Context context, long coins, int lives, long minutesAgo, int openCounter) {
		// Every value must be written before buildActivity, since setup() runs onCreate and
		// onCreate reads them.
		GamePrefs prefs = GamePrefs.getInstance(context);
		prefs.setUserType(false);
		prefs.setCoin(coins);
		prefs.setLife(lives);
		// minutesAgo * 60 * 1000 turns minutes into milliseconds. For example, 15 puts the stamp
		// 900,000 ms before now, which the dashboard counts as one finished ten-minute step and
		// five minutes into the next.
		prefs.setTimeStamp(System.currentTimeMillis() - minutesAgo * 60 * 1000);
		prefs.setOpenCounter(openCounter);
		// setup() takes the activity through create, start and resume, so restored lives and any
		// countdown are already in place when it returns.
		return Robolectric.buildActivity(DashboardActivity.class).setup().get();
	}

	private static String text(DashboardActivity dashboard, int id) {
		// The cast is unchecked, so the id must name a TextView.
		return ((TextView) dashboard.findViewById(id)).getText().toString();
	}

	@Test
	public void showsCoinsLivesVersionAndGivesBackALifeEveryTenMinutes() {
		DashboardActivity dashboard = open(context, 1234567, 3, 15, 0);

		assertEquals("1.23 M", text(dashboard, R.id.tvDasGold));
		assertEquals("1.0", text(dashboard, R.id.tvDasVersion));
		// 15 minutes gave one life back; the next comes when the 10-minute step ends, 5 minutes on.
		assertEquals("4", text(dashboard, R.id.tvDasLifeText));
		// Two seconds into the five minutes left, the remaining time shown starts with 0:4:.
		idle(2000);
		assertTrue(text(dashboard, R.id.tvDasLife).startsWith("0:4:"));
		// Idling through the rest of the step adds the fifth life. At the cap of five the label
		// reads Full and the countdown stops, which clears the static flag.
		idle(5 * 60 * 1000);
		assertEquals("5", text(dashboard, R.id.tvDasLifeText));
		assertEquals("Full", text(dashboard, R.id.tvDasLife));
		assertFalse(DashboardActivity.isTimerRunning);
	}

	@Test
	public void restoreLivesFillsUpWhenTheStepsCoverTheMissingLives() {
		// One life plus four ten-minute steps from a 40-minute stamp reaches five. Restoring then
		// resets the stamp to 0 instead of keeping a partial step.
		DashboardActivity dashboard = open(context, 1000, 1, 40, 0);

		assertEquals(5, GamePrefs.getInstance(context).getLife());
		assertEquals(0, GamePrefs.getInstance(context).getTimeStamp());
		assertEquals("Full", text(dashboard, R.id.tvDasLife));
		assertFalse(DashboardActivity.isTimerRunning);
	}

	@Test
	public void closingTheDashboardStampsALifeLostWithoutACountdownAndStopsARunningOne() {
		GamePrefs prefs = GamePrefs.getInstance(context);
		prefs.setUserType(false);
		prefs.setLife(5);
		// Built at full lives, this dashboard starts no countdown, so lowering lives afterwards
		// leaves a loss that nothing is timing yet.
		ActivityController<DashboardActivity> full = Robolectric.buildActivity(DashboardActivity.class).setup();
		prefs.setLife(4); // a life lost in play while no countdown runs
		full.destroy();
		// On destroy the current time is written as the stamp; the 1000 ms tolerance covers the
		// gap between that write and this read.
		assertEquals(System.currentTimeMillis(), prefs.getTimeStamp(), 1000);

		prefs.setLife(3);
		// Built at three lives, this dashboard starts its countdown in setup, and destroying it
		// must cancel the countdown.
		Robolectric.buildActivity(DashboardActivity.class).setup().destroy();
		assertTrue(DashboardActivity.isTimerRunning);
		// The flag still reads true after destroy, but eleven minutes, more than one step, add no
		// life.
		idle(11 * 60 * 1000);
		assertEquals(3, prefs.getLife()); // the countdown stopped with the dashboard
	}

	@Test
	public void gearOpensAndClosesSettingsAndSoundButtonTogglesSound() {
		DashboardActivity dashboard = open(context, 1000, 5, 0, 0);
		GamePrefs prefs = GamePrefs.getInstance(context);
		View gear = dashboard.findViewById(R.id.ivDasSetting);
		View panel = dashboard.findViewById(R.id.frmDasSetting);
		View sound = dashboard.findViewById(R.id.ivDasSettingSound);
		// getCreatedFromResId names the drawable the background was inflated from, so icon state
		// is checked by resource id.
		assertEquals(R.drawable.icn_sound_on, shadowOf(sound.getBackground()).getCreatedFromResId());

		tap(gear);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// A second tap within a second of the last one is refused: the panel stays open.
		gear.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// The bare ACTION_UP is sent without tap's 1100 ms wait, so it falls inside the one-second
		// guard and settingState stays 1, the open state.
		assertEquals(1, dashboard.settingState);
		// Each sound tap flips the stored preference and swaps the drawable to match it.
		tap(sound);
		assertFalse(prefs.isSound());
		assertEquals(R.drawable.icn_sound_off, shadowOf(sound.getBackground()).getCreatedFromResId());
		tap(sound);
		assertTrue(prefs.isSound());
		assertEquals(R.drawable.icn_sound_on, shadowOf(sound.getBackground()).getCreatedFromResId());
		tap(gear);
		// Closing does not happen at once: the panel reads GONE only after 600 ms of looper time.
		idle(600);
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void everyFifthOpenPromptsRateThatOpensTheStoreAndStopsPrompts() {
		DashboardActivity dashboard = open(context, 1000, 5, 0, 4);
		// A stored 4 is raised to 5, a fifth open, and the prompt is started about a second after
		// setup.
		idle(1000);
		Intent prompt = nextStarted(dashboard);
		assertEquals(RateUsActivity.class.getName(), prompt.getComponent().getClassName());
		assertEquals(5, GamePrefs.getInstance(context).getOpenCounter());

		// Both rate screens are built from the same captured intent. The later button finishes
		// without starting anything and leaves the counter at 5.
		RateUsActivity later = Robolectric.buildActivity(RateUsActivity.class, prompt).setup().get();
		tap(later.findViewById(R.id.btnrate2));
		assertTrue(later.isFinishing());
		assertNull(nextStarted(later));
		assertEquals(5, GamePrefs.getInstance(context).getOpenCounter());

		RateUsActivity rate = Robolectric.buildActivity(RateUsActivity.class, prompt).setup().get();
		tap(rate.findViewById(R.id.btnrate1));
		// The rate button opens the store page with ACTION_VIEW and sets the counter to -100, the
		// value that stops later prompts.
		Intent store = nextStarted(rate);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.welritia.magicball", store.getDataString());
		assertTrue(rate.isFinishing());
		assertEquals(-100, GamePrefs.getInstance(context).getOpenCounter());
	}

	@Test
	public void rateCounterWrapsAfterTenAndStaysOffAtMinusHundred() {
		DashboardActivity wrapped = open(context, 1000, 5, 0, 10);
		// A stored 10 reads 1 after this open, and no prompt starts.
		idle(1000);
		assertNull(nextStarted(wrapped));
		assertEquals(1, GamePrefs.getInstance(context).getOpenCounter());

		// A counter of -100 is left unchanged and never prompts.
		DashboardActivity off = open(context, 1000, 5, 0, -100);
		idle(1000);
		assertNull(nextStarted(off));
		assertEquals(-100, GamePrefs.getInstance(context).getOpenCounter());
	}

	@Test
	public void backAsksToExitAndYesClosesTheDashboardNoOnlyTheAlert() {
		DashboardActivity dashboard = open(context, 1000, 5, 0, 0);
		// Back does not finish the dashboard; it starts AlertActivity to ask first.
		dashboard.onBackPressed();
		Intent ask = nextStarted(dashboard);
		assertEquals(AlertActivity.class.getName(), ask.getComponent().getClassName());

		AlertActivity no = Robolectric.buildActivity(AlertActivity.class, ask).setup().get();
		// The alert's message and buttons appear only after the looper runs, so 10 ms pass before
		// they are checked.
		idle(10);
		assertEquals("Are you sure to exit?", ((TextView) no.findViewById(R.id.tvalertmsg)).getText().toString());
		assertEquals(View.VISIBLE, no.findViewById(R.id.btnAlertYes).getVisibility());
		tap(no.findViewById(R.id.btnAlertNo));
		assertTrue(no.isFinishing());
		assertFalse(dashboard.isFinishing());

		AlertActivity yes = Robolectric.buildActivity(AlertActivity.class, ask).setup().get();
		idle(10);
		// Yes finishes the alert and also the dashboard that opened it.
		tap(yes.findViewById(R.id.btnAlertYes));
		assertTrue(yes.isFinishing());
		assertTrue(dashboard.isFinishing());
	}
}
