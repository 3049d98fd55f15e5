// Stand-in for the Alipay SDK's PayTask, names as the app calls them: answers unpaid (resultStatus
// 6001, user cancelled) unless a test has called PayTask.setNextResultPaid(true), which makes the
// next payV2 answer paid (9000) once. Like the SDK, payV2 blocks, so callers run it off the main thread.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean nextResultPaid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the next payV2 answers paid (9000) instead of cancelled (6001). */
    public static void setNextResultPaid(boolean paid) {
        nextResultPaid = paid;
    }

    /** Returns resultStatus, result and memo for the order string. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // The activity and showPayLoading are not used and no payment screen opens, unlike the
        // Alipay SDK, whose payV2 shows its own payment UI before answering.
        Map<String, String> result = new HashMap<>();
        boolean paid;
        synchronized (PayTask.class) {
            paid = nextResultPaid;
            nextResultPaid = false;
        }
        if (orderInfo == null || orderInfo.length() == 0) {
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "订单信息为空");
        } else if (paid) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "处理成功");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
