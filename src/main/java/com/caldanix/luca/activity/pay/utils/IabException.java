/*
 * Exception that carries an IabResult. Every constructor ends in the one that takes the result's
 * message as the exception message and keeps the result for getResult.
 */
package com.caldanix.luca.activity.pay.utils;

/** 表示IAB库中发生错误的异常类 */
public class IabException extends Exception {
    IabResult result;
    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabResult getResult() { return result; }
}
