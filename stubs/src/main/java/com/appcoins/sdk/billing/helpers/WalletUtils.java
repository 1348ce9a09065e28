// Stand-in for the AppCoins SDK's wallet utilities: tells whether the wallet app is installed.
package com.appcoins.sdk.billing.helpers;

import android.content.Context;

public class WalletUtils {

	public static final String walletPackage = "com.appcoins.wallet";
	private static Context context;

	public static void setContext(Context value) {
		context = value;
	}

	public static boolean hasWalletInstalled() {
		try {
			context.getPackageManager().getPackageInfo(walletPackage, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
