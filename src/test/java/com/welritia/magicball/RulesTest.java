/*
 * Checks two rules without any screen: how NumberFormatter writes counts, and how LevelScoreStore
 * reads and writes its level@value# string in GamePrefs.
 */
package com.welritia.magicball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.LevelScoreStore;
import com.welritia.magicball_utility.NumberFormatter;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends GameTestBase {

	@Test
	public void numberFormatterGroupsBelowAMillionAndAbbreviatesMillionsAndBillions() {
		assertEquals("999", NumberFormatter.formatCompact("999"));
		assertEquals("99,999", NumberFormatter.formatCompact("99999"));
		assertEquals("2.0 M", NumberFormatter.formatCompact("2000000"));
		assertEquals("1.5 M", NumberFormatter.formatCompact("1500000"));
		assertEquals("1.23 M", NumberFormatter.formatCompact("1234567"));
		assertEquals("3.0 B", NumberFormatter.formatCompact("3000000000"));
		// Under a locale whose decimal mark is a comma, the output must still use a point. The
		// finally block sets the default back to US so later tests see the same locale.
		Locale.setDefault(Locale.GERMANY); // a comma decimal separator
		try {
			assertEquals("1.23 M", NumberFormatter.formatCompact("1234567"));
		} finally {
			Locale.setDefault(Locale.US);
		}
	}

	@Test
	public void levelScoresLoadOnceFromLevelAtScorePairsAndSaveBackInLevelOrder() {
		GamePrefs prefs = GamePrefs.getInstance(context);
		// Level 2 appears twice, and the later pair wins: 2@340 is replaced by 2@5, leaving two
		// entries. The stray space does not stop level 1 from being read.
		prefs.setPoint("2@340# 1@120#2@5#");
		LevelScoreStore.loadScores(context);
		assertEquals(Integer.valueOf(120), LevelScoreStore.entries.get(1));
		assertEquals(Integer.valueOf(5), LevelScoreStore.entries.get(2));
		assertEquals(2, LevelScoreStore.entries.size());

		prefs.setPoint("1@9#");
		// entries is already loaded, so this second load ignores the new string and keeps 120.
		LevelScoreStore.loadScores(context);
		assertEquals(Integer.valueOf(120), LevelScoreStore.entries.get(1));

		LevelScoreStore.entries.put(3, 2);
		// Saving writes the pairs in ascending level order, each ended by #.
		LevelScoreStore.saveScores(context);
		assertEquals("1@120#2@5#3@2#", prefs.getPoint());
	}

	@Test
	public void anEmptyScoreStringLoadsNoScores() {
		LevelScoreStore.loadScores(context);
		assertTrue(LevelScoreStore.entries.isEmpty());
	}
}
