// Stand-in for the WeChat open SDK's WXAPIFactory: makes an IWXAPI whose pay requests answer "user
// cancelled" (unpaid), unless a test has called setNextPayPaid(true) for the next one.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

    private static boolean nextPayPaid;

    /** Test hook: the next valid pay request is answered as paid (once). */
    public static synchronized void setNextPayPaid(boolean paid) {
        nextPayPaid = paid;
    }

    private static synchronized boolean takeNextPayPaid() {
        boolean paid = nextPayPaid;
        nextPayPaid = false;
        return paid;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(appId);
    }

    private static class Api implements IWXAPI {

        private final String appId;
        private boolean registered;

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            registered = appId != null && appId.length() > 0 && appId.equals(this.appId);
            return registered;
        }

        @Override
        public BaseResp sendReq(PayReq req) {
            if (!registered || req == null || !req.checkArgs() || !req.appId.equals(appId)) {
                return new BaseResp(BaseResp.ErrCode.ERR_COMM, "invalid pay request");
            }
            // Here the test hook sets the outcome. With the SDK it comes from the user paying in
            // WeChat and arrives through onResp.
            if (takeNextPayPaid()) {
                return new BaseResp(BaseResp.ErrCode.ERR_OK, "");
            }
            return new BaseResp(BaseResp.ErrCode.ERR_USER_CANCEL, "user cancelled");
        }
    }
}
