/*
 * Launches the app under Robolectric through LaunchTest.launch, which hands back the dashboard
 * activity, then prints its coin, life and version labels on one line.
 */
package com.welritia.magicball;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in Robolectric from its launcher to the dashboard and prints what the
 * dashboard shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends GameTestBase {

	@Test
	public void start() throws Exception {
		DashboardActivity dashboard = LaunchTest.launch(this);
		System.out.println("Dashboard: coins " + text(dashboard, R.id.tvDasGold)
				+ ", lives " + text(dashboard, R.id.tvDasLifeText) + " (" + text(dashboard, R.id.tvDasLife) + ")"
				+ ", version " + text(dashboard, R.id.tvDasVersion));
	}

	/**
	 * Casts without a check, so an id whose view is not a TextView throws ClassCastException, and
	 * an id missing from the layout gives null and then a NullPointerException.
	 */
	private static String text(DashboardActivity dashboard, int id) {
		return ((TextView) dashboard.findViewById(id)).getText().toString();
	}
}
