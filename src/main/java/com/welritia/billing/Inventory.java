/*
 * Filled only by IabHelper.queryInventoryAsync; getPurchase gives null for a SKU that is not held.
 */
package com.welritia.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases whose signatures passed the check, by SKU.
 */
public class Inventory {
	Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
