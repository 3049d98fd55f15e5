/*
 * Wraps in-app billing v3 calls behind a single-operation lock and delivers every result on the
 * main thread. startSetup must succeed first, which sets setupDone. launchPurchaseFlow,
 * verifyPurchase and queryInventoryAsync each take the lock through flagStartAsync, and a second
 * operation is rejected with IabAsyncInProgressException. A purchase holds the lock until the
 * caller's onActivityResult passes the matching request code to handleActivityResult, which
 * releases the lock and builds a Purchase. The other two operations post their work to the main
 * handler and release the lock there. dispose refuses to run while any operation holds the lock.
 */
package com.caldanix.luca.activity.pay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.BillingServiceStub;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * 谷歌应用内购买（billing v3）的帮助类：准备、发起购买、处理购买结果、验证签名、查询库存。
 * 一次只能进行一个异步操作，结果都在主线程回调。
 */
public class IabHelper {

    /**
     * 0 is the service's success code. The negative IABHELPER codes mark failures that this helper
     * detects itself rather than ones the service reports.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    public static final String ITEM_TYPE_INAPP = "inapp";
    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnVerifyListener {
        void onVerify(Purchase purchase, IabResult result);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(IabResult result, Inventory inventory);
    }

    /** 已有异步操作在进行时再发起一个 */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** 准备完成后才能购买 */
    public boolean setupDone = false;

    private final Context context;
    private final String signatureBase64;
    /**
     * All posted work runs on the main looper, so listeners are always called on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog = false;
    /**
     * dispose sets this flag, and every posted runnable checks it and quits without calling its
     * listener.
     */
    private boolean disposed = false;
    /**
     * These two are changed only inside synchronized methods or blocks. asyncOperation names the
     * current holder for error messages.
     */
    private boolean asyncInProgress = false;
    private String asyncOperation = "";

    /**
     * purchasing and requestCode let handleActivityResult recognize the one result it is waiting
     * for and ignore all others.
     */
    private boolean purchasing = false;
    private int requestCode;
    private String purchasingItemType;
    private OnPurchaseFinishedListener purchaseListener;

    /**
     * @param base64PublicKey 应用在谷歌后台的公钥（Base64），用来验证购买签名
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, so holding the helper does not hold the calling
        // Activity.
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * 连接结算服务并检查是否支持应用内购买，结果在主线程回调
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // Setup runs only once: a second call throws instead of checking support again.
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        // The support check runs later on the main thread. The listener is called even on failure,
        // and setupDone then stays false, so later operations throw.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If dispose ran before this runnable, the listener is never called.
                if (disposed) {
                    return;
                }
                int response = BillingServiceStub.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                IabResult result;
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    setupDone = true;
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
                } else {
                    result = new IabResult(response, "Error checking for billing v3 support.");
                }
                logDebug(result.toString());
                if (listener != null) {
                    listener.onIabSetupFinished(result);
                }
            }
        });
    }

    /**
     * 发起购买；结果回到 act 的 onActivityResult，需交给 {@link #handleActivityResult}
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // The lock is released only in handleActivityResult, so the caller must forward the
        // activity result before any other operation can start.
        flagStartAsync("launchPurchaseFlow");
        logDebug("Launching purchase flow for " + sku);
        this.requestCode = requestCode;
        purchasing = true;
        // The type is always ITEM_TYPE_INAPP here. It is stored so the Purchase built later
        // carries it.
        purchasingItemType = ITEM_TYPE_INAPP;
        purchaseListener = listener;
        BillingServiceStub.startPurchase(act, requestCode, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
    }

    /**
     * 处理购买页返回的结果
     *
     * @return 是否是本次购买的结果
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The method returns false, leaving the result to the caller, when the helper is disposed,
        // no purchase is pending, or the request code belongs to something else.
        if (disposed || !purchasing || requestCode != this.requestCode) {
            return false;
        }
        // State is cleared and the lock released before the listener runs, so the listener may
        // start another operation, such as verifyPurchase.
        purchasing = false;
        OnPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing response code is read as OK, so success then depends on resultCode and on
            // both strings being present.
            int responseCode = data.getIntExtra(BillingServiceStub.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra(BillingServiceStub.INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(BillingServiceStub.INAPP_DATA_SIGNATURE);
            // RESULT_OK with service OK and both strings gives a Purchase. RESULT_OK with another
            // code passes that code on. RESULT_CANCELED maps to -1005, and anything else maps to
            // -1006; for example, a back press gives RESULT_CANCELED, so the result is -1005.
            if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
                if (purchaseData == null || dataSignature == null) {
                    result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
                } else {
                    try {
                        // The purchase is only parsed here. Checking its signature is the separate
                        // verifyPurchase call.
                        purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } catch (JSONException e) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(responseCode, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        logDebug("Purchase finished: " + result);
        // Even with a null listener, the result is consumed and the method returns true.
        if (listener != null) {
            listener.onPurchaseFinished(result, purchase);
        }
        return true;
    }

    /**
     * 用应用的公钥验证购买的签名，结果在主线程回调
     */
    public void verifyPurchase(final Purchase purchase, final OnVerifyListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("verifyPurchase");
        flagStartAsync("verify");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                // A null purchase counts as failed verification rather than throwing.
                boolean verified = purchase != null
                        && verifySignature(signatureBase64, purchase.getOriginalJson(), purchase.getSignature());
                // The lock is released before the listener runs, so the listener can start the
                // next operation.
                flagEndAsync();
                IabResult result = verified
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Signature verified.")
                        : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku "
                        + (purchase == null ? null : purchase.getSku()));
                logDebug(result.toString());
                if (listener != null) {
                    listener.onVerify(purchase, result);
                }
            }
        });
    }

    /**
     * 查询已购买的商品（只收签名验证通过的），结果在主线程回调
     */
    public void queryInventoryAsync(final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                // The listener always receives an inventory. It is empty, or holds only the
                // purchases added so far, when the query fails.
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                } catch (IabException e) {
                    result = e.getResult();
                }
                flagEndAsync();
                logDebug(result.toString());
                if (listener != null) {
                    listener.onConsumeFinished(result, inventory);
                }
            }
        });
    }

    private IabResult queryPurchases(Inventory inventory) throws IabException {
        Bundle owned = BillingServiceStub.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
        // As in handleActivityResult, a missing response code is read as OK.
        int response = owned.getInt(BillingServiceStub.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error refreshing inventory (querying owned items).");
        }
        ArrayList<String> dataList = owned.getStringArrayList(BillingServiceStub.INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatureList = owned.getStringArrayList(BillingServiceStub.INAPP_DATA_SIGNATURE_LIST);
        // The lists are parallel, so item i's data is signed by item i's signature, and lists of
        // different sizes are rejected as malformed.
        if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
        }
        boolean verificationFailed = false;
        for (int i = 0; i < dataList.size(); i++) {
            // A purchase that fails verification is logged and left out, but the others are still
            // added. The result then carries -1003 while the inventory holds the verified
            // purchases.
            if (verifySignature(signatureBase64, dataList.get(i), signatureList.get(i))) {
                try {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                } catch (JSONException e) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.", e);
                }
            } else {
                Log.w(TAG, "Purchase signature verification FAILED: " + dataList.get(i));
                verificationFailed = true;
            }
        }
        return verificationFailed
                ? new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (querying owned items).")
                : new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * 释放；有异步操作在进行时不能释放
     */
    public void dispose() throws IabAsyncInProgressException {
        synchronized (this) {
            // A pending purchase must first finish through handleActivityResult, or dispose
            // throws.
            if (asyncInProgress) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation ("
                        + asyncOperation + ") is in progress.");
            }
        }
        logDebug("Disposing.");
        setupDone = false;
        // After this, every operation except handleActivityResult throws in checkNotDisposed.
        // handleActivityResult returns false instead.
        disposed = true;
        purchasing = false;
        purchaseListener = null;
    }

    /**
     * 签名验证：数据的 SHA1withRSA 签名须与应用公钥（X.509, Base64）相符
     */
    static boolean verifySignature(String base64PublicKey, String signedData, String signature) {
        // Any empty input fails at once, without touching the crypto classes.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            // The decoded bytes are read as an X.509 SubjectPublicKeyInfo encoding of an RSA key.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the exact JSON string, so the original text
            // must be passed, not a re-serialized copy.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // 公钥或签名不是有效的 Base64 / RSA 数据
            Log.w(TAG, "Signature check failed: " + e);
            // Any decoding or crypto exception is reported as an unverified signature rather than
            // passed on.
            return false;
        }
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * The method is synchronized, so the check and the set happen as one step relative to
     * flagEndAsync and dispose.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}
