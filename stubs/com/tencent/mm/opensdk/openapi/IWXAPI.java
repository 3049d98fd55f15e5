// Stand-in for the WeChat open SDK's API handle (IWXAPI): register the app id, send a pay request.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Here sendReq answers at once. The SDK's sendReq takes any BaseReq, returns a boolean, and
 * delivers WeChat's answer later to an IWXAPIEventHandler's onResp.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    /** Sends the request to WeChat and gives back WeChat's answer. */
    BaseResp sendReq(PayReq req);
}
