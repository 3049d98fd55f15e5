/*
 * Hands a server-issued WeChat Pay order to the WeChat SDK and shows a toast for the outcome,
 * leaving the current page open. pay builds the request from the order fields and sends it through
 * an IWXAPI registered with the order's own appid. It then queues onPayResult on the main thread
 * with the value sendReq returned. Instances hold no state, so the single shared instance is only
 * a convenience.
 */
package com.caldanix.luca.activity.pay.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.util.Logger;
import com.ixletro.engine.util.ToastUtils;
import com.caldanix.luca.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：把服务器下单返回的 order_info 交给微信，提示支付结果；页面保持打开
 */
public class WechatPayHelper {

    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * pass the first, unlocked null check.
     */
    private volatile static WechatPayHelper instance = null;

    private WechatPayHelper() {
    }

    public static WechatPayHelper getInstance() {
        if (instance == null) {
            synchronized (WechatPayHelper.class) {
                if (instance == null) {
                    instance = new WechatPayHelper();
                }
            }
        }
        return instance;
    }

    /**
     * @param orderInfo appid, partnerid, prepayid, package, noncestr, timestamp, sign
     */
    public void pay(final Activity activity, JSONObject orderInfo) {
        // A missing order shows the same failure toast as a failed payment and sends nothing.
        if (orderInfo == null) {
            ToastUtils.showToast(activity.getString(R.string.err_pay));
            return;
        }
        // The appid comes from the order itself, so the API object is created and registered on
        // every call to pay.
        String appId = orderInfo.getString("appid");
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);

        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = orderInfo.getString("partnerid");
        req.prepayId = orderInfo.getString("prepayid");
        req.packageValue = orderInfo.getString("package");
        req.nonceStr = orderInfo.getString("noncestr");
        req.timeStamp = orderInfo.getString("timestamp");
        req.sign = orderInfo.getString("sign");

        final BaseResp resp = api.sendReq(req);
        // 微信的结果在回到应用后才到，放到主线程稍后处理
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onPayResult(activity, resp);
            }
        });
    }

    /**
     * 成功提示“支付成功”，其余（取消、出错）提示“支付失败”；不关闭页面
     */
    private void onPayResult(Activity activity, BaseResp resp) {
        Logger.info("微信支付结果: " + resp.errCode + " " + resp.errStr);
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ToastUtils.showToast(activity.getString(R.string.pay_ok));
        } else {
            ToastUtils.showToast(activity.getString(R.string.err_pay));
        }
    }
}
