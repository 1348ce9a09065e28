/*
 * Sets up a shared static object, interstitial, for the unit in adUnitId and shows it on request.
 * initialize must run first, since it also builds the SoundManager and GamePrefs singletons that
 * later calls read; both methods log any exception instead of throwing.
 */
package com.welritia.magicball_utility;

import android.content.Context;

public class AdManager {
	public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";
	public static com.google.android.gms.ads.f interstitial;
	private static GamePrefs settings;

	public static void initialize(Context con) {
		try {
			SoundManager.getInstance(con);
			settings = GamePrefs.getInstance(con);
			interstitial = new com.google.android.gms.ads.f(con);
			interstitial.a(adUnitId);

			interstitial.a(new com.google.android.gms.ads.c.a().a());

			// Each override first runs AdEventListener's own code via super; c then sends
			// stopLevelUpSound and b sends startLevelUpSound to the level-up handler, which drops
			// them if no handler is registered.
			interstitial.a(new AdEventListener(con) {
				@Override
				public void a() {
					super.a();
				}

				@Override
				public void a(int errorCode) {
					super.a(errorCode);
				}

				@Override
				public void b() {
					super.b();
					Logger.logInfo("Ads Class", "ADD CLOSED");
					MessageSender.sendToLevelUp(MessageSender
							.createEventMessage(EventNames.startLevelUpSound));
				}

				@Override
				public void c() {
					super.c();
					Logger.logInfo("Ads Class", "ADD OPENED");
					MessageSender.sendToLevelUp(MessageSender
							.createEventMessage(EventNames.stopLevelUpSound));
				}

			});

		} catch (Exception e) {
			Logger.logInfo("Ads Class", "initializeAdd() == EXP == " + e);
		}
	}

	/**
	 * Calls interstitial.b() only when interstitial.a() returns true and the ads setting is on; if
	 * initialize has not run, settings is null and the exception is only logged.
	 */
	public static void showAd() {
		try {

			boolean isAdEnabled = settings.isAds();

			if (interstitial.a() && interstitial != null && isAdEnabled) {
				interstitial.b();
			}

		} catch (Exception e) {
			Logger.logInfo("Ads Class", "showAdd() == EXP == " + e);
		}
	}

}
