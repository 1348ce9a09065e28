/*
 * Opens the dashboard's side screens and checks their content and buttons: the level map,
 * including its restore after process death, the alert, the life store, help and sound. openFrom
 * taps a dashboard control and builds the screen it started from that intent. Other helpers read
 * text, background resource ids, pager fragments, and SoundManager's private players by
 * reflection. The last two tests drive SoundManager directly and swap the running task to show
 * that playback depends on the app being in front.
 */
package com.welritia.magicball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.LevelNode;
import com.welritia.magicball_utility.LevelScoreStore;
import com.welritia.magicball_utility.MessageSender;
import com.welritia.magicball_utility.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends GameTestBase {

	/** Taps a dashboard control and builds the screen it opens. */
	private static <T extends Activity> T openFrom(DashboardActivity dashboard, int id, Class<T> screen) {
		// tap waits out the double-tap guard first, so the control always takes the tap.
		tap(dashboard.findViewById(id));
		Intent intent = nextStarted(dashboard);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static int resId(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static LevelMapFragment fragment(LevelMapActivity map, int page) {
		ViewPager pager = (ViewPager) map.findViewById(R.id.viewpager);
		return (LevelMapFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
	}

	@Test
	public void levelMapShowsFivePagesOfTilesWithStarsAndOpensBoostersForAnUnlockedTile() {
		GamePrefs prefs = GamePrefs.getInstance(context);
		prefs.setUnlockedLevel("1#2#3#");
		prefs.setPoint("1@3#2@1#3@0#");
		LevelMapActivity map = openFrom(DashboardTest.open(context, 1000, 5, 0, 0), R.id.btnDasPlay, LevelMapActivity.class);
		ViewPager pager = (ViewPager) map.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		// Five pages of 25 tiles cover 125 levels, and page p starts at level 25p+1; for example,
		// page 4 runs from 101 to 125. After each page change, the looper is idled so the pager
		// has the page before its tiles are read.
		for (int page = 4; page >= 0; page--) {
			pager.setCurrentItem(page);
			idle(100);
			LevelMapFragment fragment = fragment(map, page);
			assertEquals(25, fragment.tiles.size());
			assertEquals(25 * page + 1, fragment.tiles.get(0).getLevel());
			assertEquals(25 * page + 25, fragment.tiles.get(24).getLevel());
		}
		LevelMapFragment first = fragment(map, 0);
		// Tiles are taken by list position. The first shows three stars and the second one star,
		// matching the 1@3 and 2@1 pairs. The fourth is level 4, which is not in the unlocked
		// string.
		LevelNode three = first.tiles.get(0), one = first.tiles.get(1), locked = first.tiles.get(3);
		assertTrue(three.isUnlocked() && one.isUnlocked() && first.tiles.get(2).isUnlocked());
		assertFalse(locked.isUnlocked());
		for (int star = 0; star < 3; star++) {
			assertEquals(R.drawable.star_selected, resId(three.container.getChildAt(star)));
			assertEquals(star == 0 ? R.drawable.star_selected : R.drawable.star, resId(one.container.getChildAt(star)));
			// A locked tile hides all three of its stars.
			assertEquals(View.GONE, locked.container.getChildAt(star).getVisibility());
		}

		// Tapping a locked tile does nothing. An unlocked tile stores its level, 2 here, and opens
		// the booster screen.
		tap(locked.container);
		assertFalse(map.isFinishing());
		tap(one.container);
		assertEquals(2, prefs.getLevel());
		assertTrue(map.isFinishing());
		assertEquals(SelectBoosterActivity.class.getName(), nextStarted(map).getComponent().getClassName());

		// A map built on its own also closes from the first fragment's close button.
		LevelMapActivity again = Robolectric.buildActivity(LevelMapActivity.class).setup().get();
		idle(100);
		tap(fragment(again, 0).closeButton);
		assertTrue(again.isFinishing());
	}

	@Test
	public void aLevelMapThatTheSystemRestoresAfterItsProcessDiedShowsAndOpensItsTiles() {
		GamePrefs.getInstance(context).setUnlockedLevel("1#2#");
		Bundle saved = new Bundle();
		// State is saved from one map. entries is then cleared as a new process would have it, and
		// a second map is created from that bundle.
		Robolectric.buildActivity(LevelMapActivity.class).setup().saveInstanceState(saved);
		LevelScoreStore.entries = null; // a new process has none of the old one's statics
		LevelMapActivity map = Robolectric.buildActivity(LevelMapActivity.class).setup(saved).get();
		idle(100);
		// The restored fragment is found by the tag FragmentPagerAdapter gives page 0. It must
		// still build its 25 tiles and open level 2.
		LevelMapFragment first = (LevelMapFragment) map.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		assertEquals(25, first.tiles.size());
		tap(first.tiles.get(1).container);
		assertTrue(map.isFinishing());
	}

	@Test
	public void alertShowsOkFromItsExtraAndYesNoFromItsHandler() {
		Intent intent = new Intent(context, AlertActivity.class)
				.putExtra("data", MessageSender.createAlertMessage("Saved.", 1).toString());
		AlertActivity ok = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
		idle(10);
		assertEquals("Saved.", text(ok, R.id.tvalertmsg));
		assertEquals(View.VISIBLE, ok.findViewById(R.id.btnAlertOk).getVisibility());
		assertEquals(View.GONE, ok.findViewById(R.id.btnAlertYes).getVisibility());
		tap(ok.findViewById(R.id.btnAlertOk));
		assertTrue(ok.isFinishing());

		// Built without an extra, the alert hides OK until a message reaches its static handler.
		// Type 22 shows Yes and No.
		AlertActivity asked = Robolectric.buildActivity(AlertActivity.class).setup().get();
		assertEquals(View.GONE, asked.findViewById(R.id.btnAlertOk).getVisibility());
		Message msg = new Message();
		msg.obj = MessageSender.createAlertMessage("Sure?", 22);
		AlertActivity.messageHandler.sendMessage(msg);
		idle(10);
		assertEquals("Sure?", text(asked, R.id.tvalertmsg));
		assertEquals(View.GONE, asked.findViewById(R.id.btnAlertOk).getVisibility());
		assertEquals(View.VISIBLE, asked.findViewById(R.id.btnAlertYes).getVisibility());
		assertEquals(View.VISIBLE, asked.findViewById(R.id.btnAlertNo).getVisibility());
	}

	@Test
	public void lifeStoreSellsLivesForCoinsAndAlertsWhenCoinsAreShort() {
		DashboardActivity dashboard = DashboardTest.open(context, 250, 5, 0, 0);
		LifeStoreActivity store = openFrom(dashboard, R.id.ivdaslifeplus, LifeStoreActivity.class);
		ListView list = (ListView) store.findViewById(R.id.lifelst);
		Adapter adapter = list.getAdapter();
		// The store sells 5 lives for 100 coins, 15 for 200 and 30 for 300.
		String[][] rows = {{"5", "100"}, {"15", "200"}, {"30", "300"}};
		View[] views = new View[3];
		for (int i = 0; i < 3; i++) {
			views[i] = adapter.getView(i, null, list);
			assertEquals(rows[i][0], ((TextView) views[i].findViewById(R.id.tvliferowlifeamount)).getText().toString());
			assertEquals(rows[i][1], ((TextView) views[i].findViewById(R.id.tvliferowbtntext)).getText().toString());
		}
		GamePrefs prefs = GamePrefs.getInstance(context);

		// performClick skips touch handling. Buying 15 lives for 200 coins takes 5 lives to 20 and
		// 250 coins to 50, and the open dashboard's coin label updates as well.
		views[1].findViewById(R.id.btnliferowbuy).performClick();
		idle(100);
		assertEquals(20, prefs.getLife());
		assertEquals(50, prefs.getCoin());
		assertEquals("50", text(dashboard, R.id.tvDasGold));
		assertTrue(nextStarted(store).getStringExtra("data").contains("successfully purchased"));

		// The store's own one-second guard runs on the wall clock: the next buy is made in a new visit.
		LifeStoreActivity again = Robolectric.buildActivity(LifeStoreActivity.class, store.getIntent()).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.lifelst);
		// The 5-life row costs 100, more than the 50 coins left, so nothing changes and a shortage
		// alert starts instead.
		list2.getAdapter().getView(0, null, list2).findViewById(R.id.btnliferowbuy).performClick();
		assertEquals(20, prefs.getLife());
		assertEquals(50, prefs.getCoin());
		assertTrue(nextStarted(again).getStringExtra("data").contains("enough chips"));
	}

	@Test
	public void helpShowsItsTextAndFifteenPowerRowsWithIcons() {
		DashboardActivity dashboard = DashboardTest.open(context, 1000, 5, 0, 0);
		// The info button is inside the settings panel, so the gear is tapped first to open it.
		tap(dashboard.findViewById(R.id.ivDasSetting));
		HelpActivity help = openFrom(dashboard, R.id.ivDasSettingInfo, HelpActivity.class);
		assertTrue(text(help, R.id.tvhelpdes).contains("Magic ball"));
		ViewGroup rows = (ViewGroup) help.findViewById(R.id.llhelp);
		// One child comes before the fifteen power rows, so the rows are read from index 1.
		assertEquals(16, rows.getChildCount());
		for (int i = 1; i <= 15; i++) {
			ViewGroup row = (ViewGroup) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
			// Rows alternate: odd rows put the icon first and the label second, even rows the
			// reverse. Each label must match powerDescriptions at i - 1.
			ImageView icon = (ImageView) row.getChildAt(i % 2 == 1 ? 0 : 1);
			TextView label = (TextView) row.getChildAt(i % 2 == 1 ? 1 : 0);
			assertNotNull(icon.getDrawable());
			assertEquals(help.powerDescriptions[i - 1], label.getText().toString());
		}
		tap(help.findViewById(R.id.btnhelpclose));
		assertTrue(help.isFinishing());
	}

	private static MediaPlayer player(String name) throws Exception {
		Field field = SoundManager.class.getDeclaredField(name);
		field.setAccessible(true);
		// The players are static fields, so get is called with null.
		return (MediaPlayer) field.get(null);
	}

	@Test
	public void tapsClickWhileSoundIsOnAndStaySilentOnceTheSoundButtonTurnsItOff() throws Exception {
		DashboardActivity dashboard = DashboardTest.open(context, 1000, 5, 0, 0);
		View gear = dashboard.findViewById(R.id.ivDasSetting);
		tap(gear);
		// The gear tap plays the click sound while sound is on. Once the sound button turns sound
		// off, the next gear tap leaves the player stopped.
		assertTrue(player("buttonClickSound").isPlaying());
		tap(dashboard.findViewById(R.id.ivDasSettingSound));
		assertFalse(GamePrefs.getInstance(context).isSound());
		tap(gear);
		assertFalse(player("buttonClickSound").isPlaying());
	}

	@Test
	public void effectsAndMusicPlayOnlyWhileTheAppIsInFront() throws Exception {
		// getInstance creates the players before the static play calls use them.
		SoundManager.getInstance(context);
		SoundManager.playBrick();
		SoundManager.playPowerGet();
		SoundManager.playLevelComplete();
		SoundManager.playLooping();
		for (String name : new String[] {"brickSound", "powerGetSound", "levelCompleteSound", "playSound"}) {
			assertTrue(name, player(name).isPlaying());
		}
		// Only the play sound is set to loop, and stopAllMusic stops both effects and music.
		assertTrue(player("playSound").isLooping());
		SoundManager.stopAllMusic();
		assertFalse(player("brickSound").isPlaying());
		assertFalse(player("playSound").isPlaying());

		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// With another package's activity on top, the same play calls leave the players stopped.
		shadowOf(am).setTasks(Collections.singletonList(other));
		SoundManager.playBrick();
		SoundManager.playLooping();
		assertFalse(player("brickSound").isPlaying());
		assertFalse(player("playSound").isPlaying());
	}
}
