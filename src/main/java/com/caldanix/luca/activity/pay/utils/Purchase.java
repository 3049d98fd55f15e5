/*
 * Parses a purchase JSON string into fields at construction and keeps the raw string and its
 * signature, because signature checks need the exact original text. Only the JSON parse itself can
 * throw. Every field uses an opt getter, so a missing key becomes an empty string or 0.
 */
package com.caldanix.luca.activity.pay.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次应用内购买：谷歌返回的购买 JSON 及其签名
 */
public class Purchase {
    String itemType;
    String orderId;
    String packageName;
    String sku;
    long purchaseTime;
    int purchaseState;
    String developerPayload;
    String token;
    /**
     * The string is kept verbatim because IabHelper verifies the signature over this exact text.
     */
    String originalJson;
    String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(originalJson);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        // The SKU is read from the productId key.
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // The token comes from token if that key is present, otherwise from purchaseToken, and is
        // an empty string when both are missing.
        token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getItemType() { return itemType; }
    public String getOrderId() { return orderId; }
    public String getPackageName() { return packageName; }
    public String getSku() { return sku; }
    public long getPurchaseTime() { return purchaseTime; }
    public int getPurchaseState() { return purchaseState; }
    public String getDeveloperPayload() { return developerPayload; }
    public String getToken() { return token; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + itemType + "):" + originalJson; }
}
