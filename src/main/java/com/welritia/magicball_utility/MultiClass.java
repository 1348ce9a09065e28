/*
 * Application subclass whose onCreate, after the base class setup, calls Utils.startPOA and then
 * hands the application context to WalletUtils, in that order.
 */
package com.welritia.magicball_utility;

import android.support.multidex.MultiDexApplication;

import com.appcoins.migrator.Utils;
import com.appcoins.sdk.billing.helpers.WalletUtils;

public class MultiClass extends MultiDexApplication {

	public void launchPOA() {
		Utils.startPOA(this, getApplicationContext());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		launchPOA();
		setApplicationContextSDK();
	}

	public void setApplicationContextSDK() {
		WalletUtils.setContext(this.getApplicationContext());
	}
}
