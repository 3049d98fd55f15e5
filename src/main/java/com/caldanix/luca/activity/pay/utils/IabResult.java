/*
 * Carries one billing outcome: an integer response code, where only 0 counts as success, plus a
 * message. Negative codes come from IabHelper itself.
 */
package com.caldanix.luca.activity.pay.utils;

/**
 * 应用内购买操作的结果：响应码（0 为成功）和说明文字
 */
public class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }

    public String getMessage() { return message; }

    /**
     * The code is compared with IabHelper's OK code, so every negative helper code and every
     * nonzero service code counts as a failure.
     */
    public boolean isSuccess() { return response == IabHelper.BILLING_RESPONSE_RESULT_OK; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + message + " (response: " + response + ")"; }
}
