// Stand-in for Google Mobile Ads' interstitial ad (obfuscated name f); no ad network, every load succeeds.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class f {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private a listener;
	private boolean loaded;

	public f(Context context) {
	}

	/** Ad unit id: not used without an ad network. */
	public void a(String adUnitId) {
	}

	public void a(a adListener) {
		listener = adListener;
	}

	/** Loads the ad: it reports loaded on the main looper. */
	public void a(c request) {
		// Always loads and never calls a(int), whereas the real ad can fail to load and first
		// needs its ad unit id set.
		handler.post(new Runnable() {
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.a();
				}
			}
		});
	}

	public boolean a() {
		return loaded;
	}

	/** Shows the loaded ad once: it reports opened, then closed, on the main looper. */
	public void b() {
		if (!loaded) {
			return;
		}
		loaded = false;
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.c();
				}
			}
		});
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.b();
				}
			}
		});
	}
}
