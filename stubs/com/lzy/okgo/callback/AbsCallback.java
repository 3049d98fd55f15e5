// Stand-in for OkGo's abstract callback: onBefore before sending, convertSuccess converts the reply,
// then success, cache or error.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Has no onAfter, upProgress or downloadProgress, which OkGo's AbsCallback also has.
 */
public abstract class AbsCallback<T> {

    /**
     * Called on the caller's thread just before the request is built and sent.
     */
    public void onBefore(BaseRequest request) {
    }

    /**
     * Converts a reply into the result; runs off the main thread.
     */
    public abstract T convertSuccess(Response response) throws Exception;

    /**
     * Success, on the main thread.
     */
    public abstract void onSuccess(T t, Call call, Response response);

    /**
     * A cached reply, on the main thread.
     */
    public void onCacheSuccess(T t, Call call) {
    }

    /**
     * Failure, on the main thread: a network error (response null), a reply that is not 2xx
     * (response set, its body still readable) or a conversion error.
     */
    public void onError(Call call, Response response, Exception e) {
    }
}
