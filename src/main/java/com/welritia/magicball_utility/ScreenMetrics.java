/*
 * Reads the default display's pixel width and height into static fields on the first init call,
 * and scales design sizes from a 720x1280 reference.
 */
package com.welritia.magicball_utility;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenMetrics {
	private static ScreenMetrics instance;
	public static int screenWidth;
	public static int screenHeight;

	@SuppressWarnings("deprecation")
	public ScreenMetrics(Context context) {
		Display display 	   = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		screenWidth  = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
	public static int getSmallerSide(){
		return screenWidth < screenHeight ? screenWidth : screenHeight;
	}

	public static int scaleWidth(int w){
		// For example, on a 1080-px-wide screen, scaleWidth(360) returns 1080*360/720 = 540.
		return screenWidth * w / 720;
	}

	public static int scaleHeight(int h){
		return screenHeight * h / 1280;
	}

	public static void init(Context context){
		// Only the first call reads the display, so later size changes such as rotation are not
		// picked up.
		if(instance == null){
			instance = new ScreenMetrics(context);
		}
	}
}
