// Stand-in for the Google Play billing service that IabHelper talks to: billing is supported; a
// purchase answers "user cancelled" (unpaid) unless a test has called setNextPurchasePaid(true), then
// it answers the purchase JSON signed (SHA1withRSA) with this stand-in's own key, which is not the
// app's key. The answer reaches the activity's onActivityResult, as the Play purchase screen's would.
// isPaidPurchase is the token check that the API server replacement asks.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

public class BillingServiceStub {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    private static boolean nextPurchasePaid;
    private static KeyPair keyPair;
    /** Paid purchases of this run: purchase JSON and its signature. */
    private static final ArrayList<String> ownedData = new ArrayList<>();
    private static final ArrayList<String> ownedSignatures = new ArrayList<>();

    /** Test hook: the next purchase is answered as paid (once). */
    public static synchronized void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /** Base64 (X.509) of the key this stand-in signs with; the app's own key is a different one. */
    public static synchronized String getPublicKey() {
        return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    public static int isBillingSupported(int apiVersion, String packageName, String type) {
        boolean ok = apiVersion >= 3 && packageName != null && ("inapp".equals(type) || "subs".equals(type));
        return ok ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * The purchase screen: answers later on the main thread through the activity's
     * onActivityResult(requestCode, resultCode, data), unless the activity is gone by then.
     */
    public static void startPurchase(final Activity activity, final int requestCode, String packageName,
                                     String sku, String type, String developerPayload) {
        final Intent data = new Intent();
        final int resultCode;
        if (takeNextPurchasePaid()) {
            try {
                String json = purchaseJson(packageName, sku, developerPayload);
                String signature = sign(json);
                synchronized (BillingServiceStub.class) {
                    ownedData.add(json);
                    ownedSignatures.add(signature);
                }
                data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
                data.putExtra(INAPP_PURCHASE_DATA, json);
                data.putExtra(INAPP_DATA_SIGNATURE, signature);
                resultCode = Activity.RESULT_OK;
            } catch (Exception e) {
                throw new IllegalStateException("purchase stand-in failed", e);
            }
        } else {
            data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
            resultCode = Activity.RESULT_CANCELED;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    return;
                }
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** The paid purchases, as the service lists owned items. */
    public static synchronized Bundle getPurchases(int apiVersion, String packageName, String type) {
        // The apiVersion, packageName and type arguments are ignored, so in-app and subscription
        // purchases come back in one list, and the INAPP_PURCHASE_ITEM_LIST and continuation token
        // that the Play service also returns are left out.
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<>(ownedData));
        bundle.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<>(ownedSignatures));
        return bundle;
    }

    /** The token check that the API server replacement asks, as a server asks Google Play: issued paid, for this sku. */
    public static synchronized boolean isPaidPurchase(String token, String sku) {
        for (String json : ownedData) {
            com.alibaba.fastjson.JSONObject o = com.alibaba.fastjson.JSON.parseObject(json);
            if (o.getString("purchaseToken").equals(token) && o.getString("productId").equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized boolean takeNextPurchasePaid() {
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        return paid;
    }

    private static String purchaseJson(String packageName, String sku, String developerPayload) throws JSONException {
        JSONObject o = new JSONObject();
        // The order id starts with "GPA." like a Play one, but the rest is four random digits and
        // a clock reading, not Play's groups of digits.
        o.put("orderId", "GPA." + (1000 + new Random().nextInt(9000)) + "-" + System.currentTimeMillis());
        o.put("packageName", packageName);
        o.put("productId", sku);
        o.put("purchaseTime", System.currentTimeMillis());
        o.put("purchaseState", 0);
        o.put("developerPayload", developerPayload == null ? "" : developerPayload);
        o.put("purchaseToken", UUID.randomUUID().toString());
        return o.toString();
    }

    private static String sign(String data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys().getPrivate());
        s.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    private static synchronized KeyPair keys() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }
}
