// Stand-in for the AppCoins SDK's AIDL billing interface (in-app billing API version 3).
package com.appcoins.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Unlike AIDL interfaces, this stub lacks IInterface and a Stub class.
 */
public interface AppcoinsBilling {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
