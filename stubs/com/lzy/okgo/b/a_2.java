// Stand-in for OkGo's abstract callback (com.lzy.okgo.b.a_2), names as the engine calls them:
// a(request) before sending, a(Response) converts the reply, then success, cache or error.
package com.lzy.okgo.b;

import com.lzy.okgo.e.b;

import okhttp3.Call;
import okhttp3.Response;

public abstract class a_2<T> {

    /**
     * Called on the caller's thread just before the request is built and sent.
     */
    public void a(b request) {
    }

    /**
     * Converts a reply into the result; runs off the main thread.
     */
    public abstract T a(Response response) throws Exception;

    /**
     * Success, on the main thread.
     */
    public abstract void a(T t, Call call, Response response);

    /**
     * A cached reply, on the main thread.
     */
    public void a(T t, Call call) {
    }

    /**
     * Failure, on the main thread: a network error (response null), a reply that is not 2xx
     * (response set, its body still readable) or a conversion error.
     */
    public void a(Call call, Response response, Exception e) {
    }
}
