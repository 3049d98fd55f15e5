// Stand-in for the WeChat open SDK's response (BaseResp): the error code and text WeChat answers a request with.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    /**
     * Only these three codes are defined here. The SDK also defines others, such as
     * ERR_AUTH_DENIED and ERR_UNSUPPORT.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;

    public BaseResp(int errCode, String errStr) {
        this.errCode = errCode;
        this.errStr = errStr;
    }
}
