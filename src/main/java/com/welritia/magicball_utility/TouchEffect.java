/*
 * Darkens a view's background while it is pressed and clears the tint on release, through one
 * shared instance.
 */
package com.welritia.magicball_utility;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

public class TouchEffect {

	private Drawable background;
	private static TouchEffect instance = null;

	public static TouchEffect getInstance(){

		if(instance==null){
			instance = new TouchEffect();
		}

		return instance;
	}

	public void onTouchDown(View view){

		try {

			background = view.getBackground();
			// mutate gives this view its own drawable state, so the filter does not tint other
			// views that share the same background resource.
			background = background.mutate();
			// SRC_ATOP lays the partly transparent black only over the drawable's non-transparent
			// pixels.
			background.setColorFilter(new PorterDuffColorFilter(0x77000000,PorterDuff.Mode.SRC_ATOP));
			view.setBackgroundDrawable(background);
			view.setVisibility(View.VISIBLE);
			view.invalidate();

		} catch (Exception e) {
			Logger.logInfo("EFFECT", "TouchDown EXP :: "+e);
		}

	}

	public void onTouchUp(View view){
		try {

			Drawable background = view.getBackground();
			// Clears the filter on the view's current background, the mutated drawable after
			// onTouchDown; a view without a background throws, and the exception is logged.
			background.clearColorFilter();
			view.invalidate();

		} catch (Exception e) {
			Logger.logInfo("EFFECT", "TouchUp EXP :: "+e);
		}
	}

}
