/*
 * Fluent wrapper that builds an OkGo GET or POST and reports the outcome through ResultCallback. A
 * static factory picks the method and optional body, and chained setters add headers, file parts,
 * cache settings, tag, encryption and parsing mode. execute stores the callback and calls start,
 * which dispatches to doGet or doPost. Both attach the common headers from buildHeaders, tag the
 * request, apply caching and route library callbacks into handleSuccess, handleCache or
 * handleError, which end in onSuccess or onError. Untagged requests are recorded in the static
 * TAGS map against the current activity so cancelAll can cancel them.
 */
package com.ixletro.engine.netcallback;

import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.JoyApplication;
import com.ixletro.engine.R;
import com.ixletro.engine.base.AppManager;
import com.ixletro.engine.util.CommonUtils;
import com.ixletro.engine.util.Logger;
import com.ixletro.engine.util.ScreenUtils;
import com.ixletro.engine.util.SettingPrefs;
import com.ixletro.engine.util.StringUtils;
import com.ixletro.engine.util.crypto.CryptoUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.model.HttpHeaders;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

public class OK {
    /**
     * Keys of a signed body map: REQUEST_KEY holds the JSON text and SIGN_KEY holds its MD5 hex
     * digest, computed on the plain text before any encryption.
     */
    private final static String REQUEST_KEY = "request";
    private final static String SIGN_KEY = "sign";
    private String url;
    private int method; // 0: GET(默认), 1: POST
    private HashMap<String, String> body; //请求参数
    private Map<String, String> headers; //自定义的请求头
    /**
     * Read only by doPost. A List value containing a File, a String path or a File becomes a file
     * part; values of other types are skipped.
     */
    private HashMap<String, Object> params; //POST Multi-Part 用的参数
    private Object tag;
    private ResultCallback callback;
    /**
     * Kept as fields so the anonymous callbacks can log the URL of the request they belong to.
     */
    GetRequest request;
    PostRequest postRequest;
    /**
     * Entries are removed only by cancelAll, so a finished request's UUID stays mapped to its
     * activity until that activity's requests are cancelled.
     */
    private static Map<Object, Object> TAGS; // untagged request's tag -> the activity in front when it was sent
    private CacheType cacheType = CacheType.NO_CACHE;
    private String cacheKey;
    /**
     * When true, POST body values are encrypted before sending and text responses are decrypted
     * before parsing. GET body values are always sent as-is.
     */
    private boolean encrypted = true;
    /**
     * When true, responses go through handleResponse and its status check. When false, a network
     * success is parsed directly and a cache hit is wrapped under "data".
     */
    private boolean parseString = true;

    private OK() {
    }

    private OK(@Nullable String url, int method) {
        this.method = method;
        this.url = url;
    }

    private OK(@Nullable String url, HashMap<String, String> body, int method) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public static OK get(@Nullable String url) {
        return new OK(url, 0);
    }

    public static OK post(@Nullable String url) {
        return new OK(url, 1);
    }

    public static OK get(@Nullable String url, HashMap<String, String> map) {
        return new OK(url, map, 0);
    }

    public static OK post(@Nullable String url, HashMap<String, String> map) {
        return new OK(url, map, 1);
    }

    /**
     * Same body as post(url).jsonBody(json): {sign: md5 of the JSON text, request: the JSON text}.
     */
    public static OK signedPost(@Nullable String url, JSONObject json) {
        HashMap<String, String> body = new HashMap<>();
        body.put(SIGN_KEY, CryptoUtils.md5Hex(json.toString()));
        body.put(REQUEST_KEY, json.toString());
        return new OK(url, body, 1);
    }

    public static OK signedPost(@Nullable String url, String json) {
        HashMap<String, String> body = new HashMap<>();
        body.put(SIGN_KEY, CryptoUtils.md5Hex(json));
        body.put(REQUEST_KEY, json);
        return new OK(url, body, 1);
    }


    /**
     * The argument must be a HashMap, or the cast throws ClassCastException.
     */
    public OK params(Map map) {
        this.params = (HashMap) map;
        return this;
    }

    /**
     * Any value other than NO_CACHE makes the request set a cache key and the matching OkGo
     * CacheMode.
     */
    public OK cacheType(@Nullable CacheType cacheType) {
        this.cacheType = cacheType;
        return this;
    }

    /**
     * If left empty while caching is on, the key is derived at send time from the URL plus the
     * request's parameters.
     */
    public OK cacheKey(@Nullable String key) {
        this.cacheKey = key;
        return this;
    }

    /**
     * An explicit tag is not recorded in TAGS, so cancelAll never cancels such a request; cancel
     * it through OkGo with the same tag.
     */
    public OK tag(@Nullable Object tag) {
        this.tag = tag;
        return this;
    }

    public OK body(HashMap<String, String> body) {
        this.body = body;
        return this;
    }

    public OK headers(HashMap<String, String> map) {
        this.headers = map;
        return this;
    }

    /**
     * Replaces any body set earlier with a fresh signed map, so calling body() after this discards
     * the signature.
     */
    public OK jsonBody(String json) {
        this.body = new HashMap<>();
        body.put(SIGN_KEY, CryptoUtils.md5Hex(json));
        body.put(REQUEST_KEY, json);
        return this;
    }

    public OK jsonBody(JSONObject json) {
        this.body = new HashMap<>();
        body.put(SIGN_KEY, CryptoUtils.md5Hex(json.toString()));
        body.put(REQUEST_KEY, json.toString());
        return this;
    }

    public OK encrypted(boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }

    public OK parseString(boolean parseString) {
        this.parseString = parseString;
        return this;
    }

    /**
     * Must be called last: the callback is stored first because start returns silently without
     * one.
     */
    public void execute(ResultCallback callback) {
        this.callback = callback;
        start();
    }


    /**
     * TAGS is created lazily here, so cancelAll simply returns until some request has started. An
     * empty URL is reported through onError with request_error instead of being sent.
     */
    public void start() {
        if (TAGS == null) {
            TAGS = new HashMap<>();
        }
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            callback.onError(null, JoyApplication.getAppContext().getString(R.string.request_error));
            return;
        }
        if (method == 1) {
            doPost();
        } else if (method == 0) {
            doGet();
        }
    }

    /**
     * GET body entries become query parameters without encryption. The encrypted flag still
     * decides whether the response is decrypted.
     */
    private void doGet() {
        request = OkGo.get(url);
        request.headers(buildHeaders());
        // Custom headers are put after the common headers, so they can override a header of the
        // same name.
        if (headers != null) {
            Iterator iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                request.getHeaders().put(entry.getKey(), entry.getValue());
            }
        }
        if (tag != null) {
            request.tag(tag);
        } else {
            // The random UUID lets cancelAll find this request later through the activity that was
            // in front when it was sent.
            UUID uuid = UUID.randomUUID();
            TAGS.put(uuid, AppManager.getInstance().currentActivity());
            request.tag(uuid);
        }

        if (body != null) {
            Iterator iterator = body.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                request.params(entry.getKey(), entry.getValue(), new boolean[0]);
            }
        }
        // The derived key is built after the body is added, so two GETs to the same URL with
        // different parameter values get different cache keys.
        if (cacheType != CacheType.NO_CACHE) {
            if (TextUtils.isEmpty(cacheKey)) {
                request.cacheKey(url + request.getParams().toString());
            } else {
                request.cacheKey(cacheKey);
            }

            // NO_CACHE is handled by the else branch; this switch maps each remaining CacheType to
            // the same-named OkGo CacheMode.
            switch (cacheType) {
                case DEFAULT:
                    request.cacheMode(CacheMode.DEFAULT);
                    break;
                case REQUEST_FAILED_READ_CACHE:
                    request.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
                    break;
                case IF_NONE_CACHE_REQUEST:
                    request.cacheMode(CacheMode.IF_NONE_CACHE_REQUEST);
                    break;
                case FIRST_CACHE_THEN_REQUEST:
                    request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
                    break;
            }
        } else {
            request.cacheMode(CacheMode.NO_CACHE);
        }
        Logger.info("HTTP", "==>GET" + request.getUrl() + "==" + request.getCacheKey());
        // Because this subclasses BaseStringCallback, the device parameters from onBefore are also
        // added to every GET.
        request.execute(new BaseStringCallback<String>() {
            @Override
            public void onSuccess(String responseText, Call call, Response response) {
                Logger.info("HTTP", "<==GET" + request.getUrl() + "==" + responseText);
                handleSuccess(responseText);
            }


            @Override
            public void onCacheSuccess(String responseText, Call call) {
                super.onCacheSuccess(responseText, call);
                Logger.info("HTTP", "<==GET" + request.getUrl() + "==" + responseText);
                handleCache(responseText);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Logger.info("HTTP", "<==GET" + request.getUrl() + "==" + response + "E==" + e.toString());
                handleError(response, e);
            }

        });
    }

    private void doPost() {
        postRequest = OkGo.post(url);
        postRequest.headers(buildHeaders());
        if (headers != null) {
            Iterator iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                postRequest.getHeaders().put(entry.getKey(), entry.getValue());
            }
        }

        // A List is added once, as a whole, as multi-file params when any element is a File. A
        // String value is treated as a file path, not as text.
        if (params != null) {
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
                if (entry.getKey() instanceof String) {
                    if (entry.getValue() instanceof List) {
                        List files = (List) entry.getValue();
                        for (int i = 0; i < files.size(); i++) {
                            if (files.get(i) instanceof File) {
                                postRequest.addFileParams(entry.getKey(), files);//  support multi files
                                break;
                            }
                        }
                    } else if (entry.getValue() instanceof String) {
                        String path = (String) entry.getValue();
                        postRequest.params(entry.getKey(), new File(path));// 文件路径
                    } else if (entry.getValue() instanceof File) {
                        File file = (File) entry.getValue();
                        postRequest.params(entry.getKey(), file);
                    }
                }
            }
        }

        if (tag != null) {
            postRequest.tag(tag);
        } else {
            UUID uuid = UUID.randomUUID();
            TAGS.put(uuid, AppManager.getInstance().currentActivity());
            postRequest.tag(uuid);
        }
        // Logs the plain request JSON before the loop below replaces it with encrypted text.
        if (body != null) {
            Logger.info("HTTP", "==>POST" + postRequest.getUrl() + "--##--DATA--##--" + body.get(REQUEST_KEY));
        }
        if (body != null) {
            Iterator iterator = body.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                // Each value is encrypted on its own while keys stay plain. Both "sign" and
                // "request" are therefore encrypted, with sign still being the digest of the plain
                // JSON.
                postRequest.params(entry.getKey(), encrypted ? CryptoUtils.encrypt(entry.getValue()) : entry.getValue(), new boolean[0]);
            }
        }

        if (cacheType != CacheType.NO_CACHE) {
            if (TextUtils.isEmpty(cacheKey)) {
                // For POST, the derived key includes the encrypted parameter values, since they
                // were added above.
                postRequest.cacheKey(url + postRequest.getParams().toString());
            } else {
                postRequest.cacheKey(cacheKey);
            }
            switch (cacheType) {
                case DEFAULT:
                    postRequest.cacheMode(CacheMode.DEFAULT);
                    break;
                case REQUEST_FAILED_READ_CACHE:
                    postRequest.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
                    break;
                case IF_NONE_CACHE_REQUEST:
                    postRequest.cacheMode(CacheMode.IF_NONE_CACHE_REQUEST);
                    break;
                case FIRST_CACHE_THEN_REQUEST:
                    postRequest.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
                    break;
            }
        } else {
            postRequest.cacheMode(CacheMode.NO_CACHE);
        }

        postRequest.execute(new BaseStringCallback<String>() {
            @Override
            public void onSuccess(String responseText, Call call, Response response) {
                Logger.info("HTTP", "<==POST" + postRequest.getUrl() + "==" + responseText);
                handleSuccess(responseText);
            }

            @Override
            public void onCacheSuccess(String responseText, Call call) {
                super.onCacheSuccess(responseText, call);
                Logger.info("HTTP", "<==POST" + postRequest.getUrl() + "==" + responseText);
                handleCache(responseText);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Logger.info("HTTP", "<==POST" + postRequest.getUrl() + "==" + response + "E" + e.toString());
                handleError(response, e);
            }

        });
    }

    /**
     * The app-user id header gets the stored token only when it is non-empty and not a JSON
     * object. For example, token "abc" fails to parse, so "abc" is sent; a token like "{...}"
     * parses, so an empty value is sent; an empty token sends an empty value.
     */
    private HttpHeaders buildHeaders() {
        HttpHeaders httpHeaders = new HttpHeaders();
        String token = (String) SettingPrefs.getSetting("TOKEN_APP_USER", "");
        if (StringUtils.isEmpty(token)) {
            httpHeaders.put("LUCA-APPUID", token);
        } else {
            JSONObject tokenJson = null;
            try {
                tokenJson = JSON.parseObject(token);
            } catch (Exception e) {
            }
            if (tokenJson == null) {
                httpHeaders.put("LUCA-APPUID", token);
            } else {
                httpHeaders.put("LUCA-APPUID", "");
            }
        }
        httpHeaders.put("USER-PHONE", Build.MODEL); //手机型号
        httpHeaders.put("USER-FACTORY", Build.BRAND); //手机厂家
        httpHeaders.put("USER-SCREEN", ScreenUtils.getScreenWidth(JoyApplication.getAppContext()) + "*" + ScreenUtils.getScreenHeight(JoyApplication.getAppContext())); //宽 高
        httpHeaders.put("USER-VERSION", "Luca " + CommonUtils.getAppVersion(JoyApplication.getAppContext())); // 客户端版本
        httpHeaders.put("USER-SYSTEM", "Android " + CommonUtils.getSystemVersion()); // 系统版本
        httpHeaders.put("USER-LANGUAGE", CommonUtils.getLanguage(JoyApplication.getAppContext())); // 多语言
        // The stored location JSON supplies country, city, "query" (sent as the IP), lat and lon.
        // getFloatValue turns a missing lat or lon into 0.0.
        String locationJson = SettingPrefs.getSetting("PHONE_USER", "").toString();
        if (!StringUtils.isEmpty(locationJson)) {
            JSONObject location = JSON.parseObject(locationJson);
            httpHeaders.put("USER-COUNTRY", location.getString("country"));
            httpHeaders.put("USER-CITY", location.getString("city"));
            httpHeaders.put("USER-IP", location.getString("query"));
            httpHeaders.put("USER-LAT", location.getFloatValue("lat") + "");
            httpHeaders.put("USER-LON", location.getFloatValue("lon") + "");
        }
        return httpHeaders;
    }

    /**
     * With parseString off, the raw text is parsed as JSON without decryption or status check and
     * always reported as a non-cache result.
     */
    private void handleSuccess(String response) {
        if (parseString) {
            handleResponse(encrypted ? CryptoUtils.decrypt(response) : response, false);
        } else {
            callback.onSuccess(false, JSON.parseObject(response));
        }
    }

    /**
     * Decision order: empty text gives net_no_data, and unparsable text gives data_parse_no.
     * Otherwise the code comes from "status", else "code", else stays 0, and only 1 counts as
     * success. Examples: {"status":1} calls onSuccess; {"code":0,"msg":"x"} calls onError with
     * "x"; {"msg":"y"} has code 0, so it calls onError with "y". When both keys exist, "status"
     * wins.
     */
    private void handleResponse(String response, boolean cache) {
        if (TextUtils.isEmpty(response)) {
            callback.onError(null, JoyApplication.getAppContext().getString(R.string.net_no_data));
            return;
        }

        Logger.debug("服务器返回==》" + response);
        int code = 0;
        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(response);
        } catch (Exception e) {
        }
        if (jsonObject == null) {
            callback.onError(null, JoyApplication.getAppContext().getString(R.string.data_parse_no));
            return;
        }
        if (jsonObject.containsKey("status")) {
            code = jsonObject.getIntValue("status");
        } else if (jsonObject.containsKey("code")) {
            code = jsonObject.getIntValue("code");
        }
        String msg = jsonObject.getString("msg");
        if (code == 1) {
            callback.onSuccess(cache, jsonObject);
            return;
        }
        callback.onError(null, msg);
    }


    /**
     * Mirrors handleSuccess but passes cache = true. With parseString off, the cached text is not
     * parsed; it is returned under the key "data".
     */
    private void handleCache(String response) {
        if (parseString) {
            handleResponse(encrypted ? CryptoUtils.decrypt(response) : response, true);
        } else {
            JSONObject data = new JSONObject();
            data.put("data", response);
            callback.onSuccess(true, data);
        }
    }

    /**
     * Messages are chosen in this order: a timeout gives error_text; else the exception's message;
     * else the response body's "msg" field; an empty body gives net_no_data. Any failure reading
     * or parsing the body, including a null response, is caught and gives data_parse_no.
     */
    private void handleError(Response response, Exception e) {
        if (e instanceof SocketTimeoutException) {
            callback.onError(null, JoyApplication.getAppContext().getString(R.string.error_text));
        } else {
            String errMsg = e.getMessage();
            if (!TextUtils.isEmpty(errMsg)) {
                callback.onError(null, errMsg);
            } else {
                try {
                    String res = response.body().string();
                    if (TextUtils.isEmpty(res)) {
                        callback.onError(null, JoyApplication.getAppContext().getString(R.string.net_no_data));
                    } else {
                        callback.onError(null, JSON.parseObject(res).getString("msg"));
                    }
                } catch (Exception e1) {
                    callback.onError(null, JoyApplication.getAppContext().getString(R.string.data_parse_no));
                }

            }
        }
    }

    /**
     * Owners are compared by identity. Each matching untagged request is cancelled and its entry
     * removed through the iterator, which avoids a ConcurrentModificationException while walking
     * the map.
     */
    public static void cancelAll(Object owner) {
        if (TAGS == null || TAGS.isEmpty())
            return;
        Iterator<Map.Entry<Object, Object>> iterator = TAGS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, Object> entry = iterator.next();
            if (entry.getValue() == owner) {
                OkGo.getInstance().cancelTag(entry.getKey());
                iterator.remove();
            }
        }
    }

    /**
     * Each constant except NO_CACHE maps to the same-named OkGo CacheMode in doGet and doPost.
     */
    public enum CacheType {
        DEFAULT,
        NO_CACHE,
        REQUEST_FAILED_READ_CACHE,
        IF_NONE_CACHE_REQUEST,
        FIRST_CACHE_THEN_REQUEST,
    }

    /**
     * Every onError call in this class passes null as resultData. onSuccess's cache flag is true
     * only for results served from the cache.
     */
    public interface ResultCallback {

        void onSuccess(boolean cache, JSONObject resultData);

        void onError(JSONObject resultData, String error);

    }
}
