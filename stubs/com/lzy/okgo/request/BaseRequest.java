// Stand-in for OkGo's base request: url, params, headers, tag, cache key and cache mode;
// execute(callback) sends it over OkHttp with the common headers, retries network failures OkGo's
// retry count times, honours the cache mode and replies on the main thread.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Has only the setters the app calls and no synchronous execute(). OkGo's BaseRequest also offers
 * per-request timeouts, cacheTime and headers(key, value), and can execute() on the caller's
 * thread.
 */
public abstract class BaseRequest {

    protected final String url;
    protected final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();
    protected final HttpHeaders headers = new HttpHeaders();
    protected Object tag;
    protected String cacheKey;
    protected CacheMode cacheMode;

    protected BaseRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** adds the headers to this request's own */
    public BaseRequest headers(HttpHeaders httpHeaders) {
        if (httpHeaders != null) {
            headers.headersMap.putAll(httpHeaders.headersMap);
        }
        return this;
    }

    /** this request's own headers */
    public HttpHeaders getHeaders() {
        return headers;
    }

    /** the tag that OkGo.getInstance().cancelTag(tag) cancels by */
    public BaseRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * A param; it replaces an earlier value of the key unless the first flag is false, which adds
     * one more value. A null value is sent empty.
     */
    public BaseRequest params(String key, String value, boolean... isReplace) {
        boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
        List<String> values = params.get(key);
        if (values == null || replace) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        values.add(value == null ? "" : value);
        return this;
    }

    public Map<String, List<String>> getParams() {
        return params;
    }

    public BaseRequest cacheKey(String key) {
        this.cacheKey = key;
        return this;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public BaseRequest cacheMode(CacheMode mode) {
        this.cacheMode = mode;
        return this;
    }

    /** the OkHttp request: url, params and body as the method needs */
    protected abstract Request.Builder buildRequest() throws Exception;

    /** sends the request; the callback hears back on the main thread */
    public <T> void execute(final AbsCallback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        callback.onBefore(this);
        final CacheMode mode = cacheMode != null ? cacheMode : okGo.getCacheMode();
        final String key = (cacheKey == null || cacheKey.length() == 0) ? url + params.toString() : cacheKey;

        Request request;
        try {
            Request.Builder builder = buildRequest();
            builder.headers(buildHeaders(okGo.getCommonHeaders()));
            if (tag != null) {
                builder.tag(tag);
            }
            request = builder.build();
        } catch (final Exception e) {
            okGo.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError((Call) null, null, e);
                }
            });
            return;
        }
        final Call call = okGo.getOkHttpClient().newCall(request);

        if (mode == CacheMode.IF_NONE_CACHE_REQUEST || mode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
            // Cached replies never expire here. OkGo's requests also take a cacheTime, after which
            // an entry counts as absent.
            Response cached = okGo.getCache(key);
            if (cached != null) {
                deliverCache(okGo, callback, call, cached);
                if (mode == CacheMode.IF_NONE_CACHE_REQUEST) {
                    return;
                }
            }
        }

        call.enqueue(new Callback() {
            private int retriesLeft = okGo.getRetryCount();

            @Override
            public void onFailure(Call c, IOException e) {
                if (c.isCanceled()) {
                    return;
                }
                if (retriesLeft > 0) {
                    retriesLeft--;
                    c.clone().enqueue(this);
                    return;
                }
                failed(c, null, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                byte[] bytes;
                try {
                    ResponseBody body = response.body();
                    bytes = body == null ? new byte[0] : body.bytes();
                } catch (IOException e) {
                    response.close();
                    onFailure(c, e);
                    return;
                }
                ResponseBody original = response.body();
                Response buffered = response.newBuilder()
                        .body(ResponseBody.create(bytes, original == null ? null : original.contentType()))
                        .build();
                if (!response.isSuccessful()) {
                    failed(c, buffered, new HttpStatusException(response.code()));
                    return;
                }
                final T data;
                try {
                    data = callback.convertSuccess(buffered);
                } catch (Exception e) {
                    failed(c, buffered, e);
                    return;
                }
                if (mode != CacheMode.NO_CACHE) {
                    okGo.putCache(key, response, bytes);
                }
                final Call fc = c;
                final Response fr = buffered;
                okGo.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!fc.isCanceled()) {
                            callback.onSuccess(data, fc, fr);
                        }
                    }
                });
            }

            private void failed(final Call c, final Response response, final Exception e) {
                if (mode == CacheMode.REQUEST_FAILED_READ_CACHE) {
                    Response cached = okGo.getCache(key);
                    if (cached != null) {
                        deliverCache(okGo, callback, c, cached);
                        return;
                    }
                }
                okGo.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!c.isCanceled()) {
                            callback.onError(c, response, e);
                        }
                    }
                });
            }
        });
    }

    private static <T> void deliverCache(OkGo okGo, final AbsCallback<T> callback, final Call call, final Response cached) {
        final T data;
        try {
            data = callback.convertSuccess(cached);
        } catch (final Exception e) {
            okGo.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(call, cached, e);
                }
            });
            return;
        }
        okGo.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onCacheSuccess(data, call);
                }
            }
        });
    }

    /** the common headers, then this request's own (which win); null values are left out */
    private Headers buildHeaders(Map<String, String> common) {
        LinkedHashMap<String, String> all = new LinkedHashMap<>(common);
        all.putAll(headers.headersMap);
        Headers.Builder builder = new Headers.Builder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (entry.getValue() != null) {
                builder.addUnsafeNonAscii(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * A reply that is not 2xx. It has no message, so a caller reads the reply's body for one;
     * toString names the code.
     */
    private static final class HttpStatusException extends Exception {
        private final int code;

        HttpStatusException(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "HTTP " + code;
        }
    }
}
