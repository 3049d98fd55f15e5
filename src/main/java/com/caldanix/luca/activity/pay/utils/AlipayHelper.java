/*
 * Starts an Alipay payment off the main thread and hands the raw result map back on the main
 * thread. A single shared AlipayHelper is created lazily. pay runs PayTask.payV2 on a new thread
 * and then posts the callback to the main looper. PayResult splits the returned map into its three
 * named fields.
 */
package com.caldanix.luca.activity.pay.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AlipayHelper {
    /** 支付回调接口 */
    public interface PayCallback {
        void onPayResult(Map<String, String> result);
    }

    /**
     * volatile so that the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private volatile static AlipayHelper instance = null;

    private AlipayHelper() {
    }
    public static AlipayHelper getInstance() {
        if (instance == null) {
            synchronized (AlipayHelper.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new AlipayHelper();
                }
            }
        }
        return instance;
    }
    /**
     * These fields are overwritten by every pay call; the worker thread uses its own final
     * parameters, not these fields.
     */
    private PayCallback callback;
    private Activity activity;
    /**
     * 调用SDK支付
     *
     * @param orderInfo 订单信息
     */
    public void pay(final Activity activity, final String orderInfo, final PayCallback callback) {
        this.activity = activity;
        this.callback = callback;

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the payment finishes, which is why it runs on a separate
                // thread rather than the caller's.
                final Map<String, String> result = alipay.payV2(orderInfo, true);
                if (callback != null) {
                    // Posting to the main looper lets the callback touch views directly; with a
                    // null callback the result is dropped.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPayResult(result);
                        }
                    });
                }
            }
        };
        new Thread(payRunnable).start();
    }

    /**
     * Keys other than resultStatus, result and memo are ignored, and a null map leaves all three
     * fields null.
     */
    public class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(Map<String, String> rawResult) {
            if (rawResult != null) {
                for (String key : rawResult.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = rawResult.get(key);
                    } else if (TextUtils.equals(key, "result")) {
                        result = rawResult.get(key);
                    } else if (TextUtils.equals(key, "memo")) {
                        memo = rawResult.get(key);
                    }
                }
            }
        }

        @Override
        public String toString() {
            // Fields that were never set print as null inside their braces, e.g. memo={null}.
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getMemo() {
            return memo;
        }

        public String getResult() {
            return result;
        }
    }
}
