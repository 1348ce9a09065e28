/*
 * Reads productId, purchaseToken and developerPayload with optString, so absent keys do not throw;
 * only JSON that fails to parse raises JSONException, and token is read by consumeAsync.
 */
package com.welritia.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it in its purchase JSON.
 */
public class Purchase {
	String sku;
	String token;
	String developerPayload;

	Purchase(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		sku = object.optString("productId");
		token = object.optString("purchaseToken");
		developerPayload = object.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
