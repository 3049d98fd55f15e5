/*
 * Parses one product-details JSON string once in the constructor into read-only fields, keeping
 * the raw string and the caller-given itemType only for toString. Malformed JSON throws
 * JSONException from the constructor. A missing key does not throw, because optString yields an
 * empty string.
 */
package com.caldanix.luca.activity.pay.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个商品的详细信息（谷歌返回的 JSON）
 */
public class SkuDetails {
    private final String itemType;
    private final String sku;
    private final String type;
    private final String price;
    private final String title;
    private final String description;
    private final String json;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        // The product id key is productId, exposed as getSku.
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getSku() { return sku; }
    public String getType() { return type; }
    public String getPrice() { return price; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }

    @Override
    public String toString() { return "SkuDetails(" + itemType + "):" + json; }
}
