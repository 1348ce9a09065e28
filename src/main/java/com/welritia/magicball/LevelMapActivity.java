package com.welritia.magicball;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.Logger;
import com.welritia.magicball_utility.SoundManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Encapsulation EncapsulationLevelMapActivity
 * @Description:This class displays the various game levels and their locking and unlocking status .
 * */

public class LevelMapActivity extends FragmentActivity {

	LevelPagerAdapter pagerAdapter;
	ArrayList<Integer> unlockedLevels;

	GamePrefs progressStore;
	String logTag = "LevelMap Activity";

	/*
	 * Creates one fragment for each page of the level map.
	 */

	private List<Fragment> createFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		// Five pages, labelled "1" to "5", each given the same unlockedLevels reference. This must
		// be called only after that list is filled.
		fragments.add(LevelMapFragment.newInstance("1", this, unlockedLevels));
		fragments.add(LevelMapFragment.newInstance("2", this, unlockedLevels));
		fragments.add(LevelMapFragment.newInstance("3", this, unlockedLevels));
		fragments.add(LevelMapFragment.newInstance("4", this, unlockedLevels));
		fragments.add(LevelMapFragment.newInstance("5", this, unlockedLevels));
		return fragments;
	}
	/**
	 * @return void
	 * @Description to setContentView and apply our various properties.
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_screen);
		overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try {

			/*
			 * Init GamePrefs Class.
			 */

			progressStore = GamePrefs.getInstance(this);
			SoundManager.getInstance(this);
			unlockedLevels = new ArrayList<Integer>();
			String[] unlockedLevelsSplit = progressStore.getUnlockedLevel()
					.split("#");

			for (int i = 0; i < unlockedLevelsSplit.length; i++) {
				// Empty pieces from a leading or doubled '#' are skipped, so "#1##2" gives [1, 2].
				// A non-numeric piece throws and is only logged, which leaves the pager without an
				// adapter.
				if (!unlockedLevelsSplit[i].equals("")
						&& unlockedLevelsSplit[i] != null)
					unlockedLevels.add(Integer
							.parseInt(unlockedLevelsSplit[i]));
			}

			/*
			 * Create fragments.
			 */

			List<Fragment> fragments = createFragments();

			pagerAdapter = new LevelPagerAdapter(
					getSupportFragmentManager(), fragments);
			ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
			pager.setAdapter(pagerAdapter);
			int currentLevel = progressStore.getLevel();
			int pageCount = 5;
			int index = 0;
			// Each page covers 25 levels, so level 60 opens index 2 (51–75). pageCount must match
			// the five fragments. A level above 125 keeps index 0.
			for (int i = 1; i <= pageCount; i++) {
				if (currentLevel <= 25 * i) {
					index = i - 1;
					break;
				}
			}
			pager.setCurrentItem(index);

		} catch (Exception e) {
			Logger.logInfo(logTag, "onCreate EXP == " + e);
		}

	}
	
	/**
	 * @Description to apply the exit transition and stop the menu sound.
	 * */
	
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.none, R.anim.to_righttoleft);
		
		// The menu sound stops whenever this screen is hidden, and onResume starts it again.
		SoundManager.stopMenu();
		
	}
	
	/**
	 * @Description to start the menu sound again when the screen is shown.
	 * */
	
	@Override
	protected void onResume() {
		super.onResume();
		
		SoundManager.playMenu();
		
	}

	/*
	 * The pager adapter, which provides the pager views for each of the
	 * fragments in the sequence.
	 */

	private class LevelPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public LevelPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int i) {
			// i must be from 0 to one less than the page count, or ArrayList.get throws.
			return this.fragments.get(i);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}
	}
}
