// Stand-in for the OkGo HTTP library (com.lzy.okgo.OkGo): holds one OkHttp client, the common
// headers, the retry count, the default cache mode and an in-memory reply cache; OkGo.get(url)
// makes a GET, OkGo.post(url) a POST, cancelTag(tag) cancels by tag.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Holds only the settings the app uses. OkGo's own class also offers common params, a cookie store
 * and certificate setup.
 */
public class OkGo {

    private static OkGo instance;

    private final OkHttpClient client;
    private final Handler mainHandler;
    private final LinkedHashMap<String, String> commonHeaders = new LinkedHashMap<>();
    /**
     * This cache lives in memory only, so it is empty after the process restarts. OkGo keeps its
     * cache in a SQLite database.
     */
    private final Map<String, CacheEntry> cache = new ConcurrentHashMap<>();
    private int retryCount;
    private CacheMode cacheMode = CacheMode.NO_CACHE;

    private OkGo() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void init(Application app) {
        // The application is ignored here. OkGo's init keeps it as the context that
        // OkGo.getContext() returns.
        getInstance();
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    /** a GET request */
    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    /** a POST request */
    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** cancels the queued and running calls whose tag equals the given one */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public OkGo addCommonHeaders(HttpHeaders headers) {
        if (headers != null) {
            commonHeaders.putAll(headers.headersMap);
        }
        return this;
    }

    public OkGo setRetryCount(int retryCount) {
        if (retryCount < 0) {
            throw new IllegalArgumentException("retryCount must be >= 0");
        }
        this.retryCount = retryCount;
        return this;
    }

    public OkGo setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode == null ? CacheMode.NO_CACHE : cacheMode;
        return this;
    }

    // ---- used by the request classes (com.lzy.okgo.request) ----

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public Map<String, String> getCommonHeaders() {
        return commonHeaders;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    /** posts to the main thread */
    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** keeps a successful reply (its body already read into bytes) under the cache key */
    public void putCache(String key, Response response, byte[] body) {
        ResponseBody responseBody = response.body();
        MediaType type = responseBody == null ? null : responseBody.contentType();
        cache.put(key, new CacheEntry(response.newBuilder().body(null).build(), body, type));
    }

    /** a fresh copy of the cached reply for the key, with a readable body; null when none */
    public Response getCache(String key) {
        CacheEntry entry = key == null ? null : cache.get(key);
        if (entry == null) {
            return null;
        }
        return entry.head.newBuilder().body(ResponseBody.create(entry.body, entry.type)).build();
    }

    private static final class CacheEntry {
        final Response head;
        final byte[] body;
        final MediaType type;

        CacheEntry(Response head, byte[] body, MediaType type) {
            this.head = head;
            this.body = body;
            this.type = type;
        }
    }
}
