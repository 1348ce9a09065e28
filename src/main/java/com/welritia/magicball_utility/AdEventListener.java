/*
 * Adds only a stored context to its superclass; any event handling comes from subclasses.
 */
package com.welritia.magicball_utility;

import android.content.Context;

/**
 * Listener for the interstitial's events that AdManager subclasses; keeps the context it was
 * made with.
 */
public class AdEventListener extends com.google.android.gms.ads.a {
	Context context;

	public AdEventListener(Context context) {
		this.context = context;
	}
}
