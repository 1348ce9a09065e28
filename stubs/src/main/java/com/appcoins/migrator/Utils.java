// Stand-in for the AppCoins migrator utilities (proof of attention and the wallet's billing service).
package com.appcoins.migrator;

import android.app.Application;
import android.content.Context;
import android.content.ServiceConnection;

import com.appcoins.sdk.billing.helpers.WalletUtils;

public class Utils {

	/** Proof of attention needs the wallet; without one nothing is started. */
	public static void startPOA(Application application, Context context) {
	}

	public static String getBillingServicePackageProxy() {
		return WalletUtils.walletPackage;
	}

	public static void unbindServiceProxyWallet(Context context, ServiceConnection connection) {
		if (WalletUtils.hasWalletInstalled()) {
			context.unbindService(connection);
		}
	}
}
