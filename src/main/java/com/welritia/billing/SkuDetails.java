/*
 * Parses one product's JSON into its id, type, price, title and description, and keeps the raw
 * text and item type alongside them.
 */
package com.welritia.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String itemType;
    String rawJson;
    String productId;
    String type;
    String price;
    String title;
    String description;

    public SkuDetails(String itemType, String rawJson) throws JSONException {
        this.itemType = itemType;
        this.rawJson = rawJson;
        // Only malformed JSON throws here; a missing key gives the optString default instead of an
        // error.
        JSONObject object = new JSONObject(rawJson);
        productId = object.optString("productId");
        type = object.optString("type");
        price = object.optString("price");
        title = object.optString("title");
        description = object.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + rawJson;
    }
}
