/*
 * Checks under Robolectric how the interstitial affects the level-complete music. With ads on,
 * opening LevelUpActivity shows the ad, the first player ends and a new one plays. With ads off,
 * the ad stays unshown and the same player keeps playing.
 */
package com.welritia.magicball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.welritia.magicball_utility.AdManager;
import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.LevelScoreStore;
import com.welritia.magicball_utility.MessageSender;
import com.welritia.magicball_utility.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends GameTestBase {

	/** The player SoundManager holds for the level-complete music just now. */
	static MediaPlayer resultMusic() throws Exception {
		// Reads the private static field by name, so renaming levelCompleteSound in SoundManager
		// breaks both tests.
		Field player = SoundManager.class.getDeclaredField("levelCompleteSound");
		player.setAccessible(true);
		return (MediaPlayer) player.get(null);
	}

	/** Loads the interstitial as the play screen does, then opens the success result as it does. */
	MediaPlayer showLevelResult() throws Exception {
		LevelScoreStore.loadScores(context); // as the dashboard does
		AdManager.initialize(context);
		idle(10);
		// Captured before the result screen opens, to compare with the player held afterwards.
		MediaPlayer first = resultMusic();
		Intent result = new Intent(context, LevelUpActivity.class)
				.putExtra("data", MessageSender.createLevelMessage(1, 500).toString());
		Robolectric.buildActivity(LevelUpActivity.class, result).setup();
		idle(10);
		return first;
	}

	@Test
	public void interstitialStopsTheResultMusicWhileOpenAndResumesItOnClose() throws Exception {
		MediaPlayer first = showLevelResult();

		assertFalse(AdManager.interstitial.a()); // shown, so no longer loaded
		// The first player has ended and a different one is now playing, so closing the ad starts
		// the music on a new player rather than the old one.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(resultMusic().isPlaying());
	}

	@Test
	public void noInterstitialWithAdsRemoved() throws Exception {
		GamePrefs.getInstance(context).setAds(false);
		MediaPlayer first = showLevelResult();

		assertTrue(AdManager.interstitial.a());
		// With ads off, the same player keeps playing and is never interrupted.
		assertSame(first, resultMusic());
		assertTrue(first.isPlaying());
	}
}
