/*
 * Loads four typefaces from assets into static fields and scales text and stroke sizes to the
 * screen width. init creates the instance only while it is absent, so the assets load once; init
 * also calls ScreenMetrics.init, which the scaling methods rely on.
 */
package com.welritia.magicball_utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.welritia.magicball.MagicTextView;

public class FontManager {
	
	public static Typeface normalTypeface;
	public static Typeface boldTypeface;
	public static Typeface tahomaTypeface;
	public static Typeface tahomaBoldTypeface;
	public static FontManager instance;

	/**
	 * Writes static fields, so building a second instance would replace the typefaces that every
	 * caller shares; init is the guarded way in.
	 */
	public FontManager(Context con){
		normalTypeface = Typeface.createFromAsset(con.getAssets(),"fonts/normal.ttf");
		boldTypeface = Typeface.createFromAsset(con.getAssets(),"fonts/bold.ttf");
		tahomaTypeface = Typeface.createFromAsset(con.getAssets(),"fonts/tahoma.ttf");
		tahomaBoldTypeface = Typeface.createFromAsset(con.getAssets(),"fonts/tahomabd.ttf");
	}

	public static void init(Context con){
		if(instance == null){
			instance = new FontManager(con);
		}
		ScreenMetrics.init(con);
	}

	// Sizes are given for a 720px wide screen.
	public static void scaleTextSize(TextView view, int size){
		// The factor 2 doubles the given size, e.g. size 20 gives 40 px on a 720 px wide screen
		// and 60 px on a 1080 px wide one.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (size * 2 
				* ScreenMetrics.screenWidth) / 720);
	}

	public static void scaleView(MagicTextView view ,int strokeWidth,int strokeColor){
		// Only the stroke width is scaled. The colour passes through unchanged.
		view.setStroke(ScreenMetrics.scaleWidth(strokeWidth),strokeColor);
	}

}
