/*
 * Stores the application context in a static field, sets up screen metrics and fonts, and caches
 * the smaller screen side.
 */
package com.welritia.magicball_utility;

import android.content.Context;

public class Bootstrap {

	public static Context appContext;
	static int smallerSide; 
	public Bootstrap(Context context) {

		appContext = context;
		ScreenMetrics.init(context);
		smallerSide = ScreenMetrics.getSmallerSide();
		FontManager.init(context);
	}

}
