// Stand-in for the WeChat open SDK's pay request (PayReq): the order fields that WechatPayHelper fills in.
package com.tencent.mm.opensdk.modelpay;

/**
 * Not a BaseReq here, and has no extData or signType, which the SDK's PayReq has.
 */
public class PayReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    /** Every field must be present for WeChat to accept the request. */
    public boolean checkArgs() {
        return notEmpty(appId) && notEmpty(partnerId) && notEmpty(prepayId) && notEmpty(packageValue)
                && notEmpty(nonceStr) && notEmpty(timeStamp) && notEmpty(sign);
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
