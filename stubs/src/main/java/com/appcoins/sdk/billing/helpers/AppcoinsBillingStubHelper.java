// Stand-in for the AppCoins SDK's billing service used when no wallet is installed: it answers unpaid.
package com.appcoins.sdk.billing.helpers;

import android.os.Bundle;
import android.os.IBinder;

import com.appcoins.billing.AppcoinsBilling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppcoinsBillingStubHelper implements AppcoinsBilling {

	private static final AppcoinsBillingStubHelper service = new AppcoinsBillingStubHelper();
	private static final Map<String, String> skuDetails = new HashMap<String, String>();
	// Each owned purchase: productId, purchaseToken, purchase JSON, signature.
	private static final List<String[]> purchases = new ArrayList<String[]>();

	/** Test hook: getSkuDetails gives detailsJson when sku is asked for. */
	public static void addSkuDetails(String sku, String detailsJson) {
		skuDetails.put(sku, detailsJson);
	}

	/** Test hook: records an owned purchase; its JSON holds productId and purchaseToken. */
	public static void addPurchase(String purchaseJson, String signature) throws JSONException {
		JSONObject object = new JSONObject(purchaseJson);
		purchases.add(new String[] {object.getString("productId"), object.getString("purchaseToken"),
				purchaseJson, signature});
	}

	/** Test hook: forgets all SKU details and purchases. */
	public static void reset() {
		skuDetails.clear();
		purchases.clear();
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (skuDetails.containsKey(sku)) {
				details.add(skuDetails.get(sku));
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	/** No wallet takes a payment here, so every buy ends as cancelled (response 1). */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 1);
		return bundle;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : purchases) {
			skus.add(purchase[0]);
			data.add(purchase[2]);
			signatures.add(purchase[3]);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	/** Removes the owned purchase with this token; 8 (item not owned) when there is none. */
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Iterator<String[]> it = purchases.iterator(); it.hasNext();) {
			if (it.next()[1].equals(purchaseToken)) {
				it.remove();
				return 0;
			}
		}
		return 8;
	}

	public static class Stub {
		/**
		 * Ignores the binder and always returns the one static service, unlike a generated AIDL
		 * Stub.asInterface, which gives null for a null binder and otherwise wraps the binder it
		 * is given.
		 */
		public static AppcoinsBilling asInterface(IBinder binder) {
			return service;
		}
	}
}
