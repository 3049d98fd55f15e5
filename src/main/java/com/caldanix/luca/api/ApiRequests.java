/*
 * Stamps request bodies with the server action name and does nothing else: it never sends,
 * validates or copies parameters. The caller builds the parameters, calls the matching method and
 * posts the returned object itself. The singleton has no fields, so getInstance only provides a
 * shared receiver for these methods.
 */
package com.caldanix.luca.api;

import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.JoyApplication;
import com.caldanix.luca.R;

/**
 * 接口请求参数：所有请求都发往同一个地址 {@link #getApiUrl()}，服务器按 "action" 分发。
 * 带参数的方法把 action 写进传入的 JSON 并返回它；无参数的方法返回一个只含 action 的新 JSON。
 */
public class ApiRequests {

    private static volatile ApiRequests instance;

    private ApiRequests() {
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock once the instance
     * exists.
     */
    public static ApiRequests getInstance() {
        if (instance == null) {
            synchronized (ApiRequests.class) {
                if (instance == null) {
                    instance = new ApiRequests();
                }
            }
        }
        return instance;
    }

    /**
     * 接口地址，来自字符串资源 api_url
     */
    public static String getApiUrl() {
        // Looked up on every call through the application context; nothing is cached.
        return JoyApplication.getAppContext().getString(R.string.api_url);
    }

    /**
     * Mutates and returns the caller's object rather than a copy, so the caller's own reference
     * gains the action key. An existing action value is overwritten, and a null json throws
     * NullPointerException.
     */
    private static JSONObject action(JSONObject json, String action) {
        json.put("action", action);
        return json;
    }

    /**
     * Parameterless requests get a fresh object each call, so callers may add fields to it without
     * affecting other requests.
     */
    private static JSONObject action(String action) {
        return action(new JSONObject(), action);
    }

    // ---------- 看看 ----------

    /** 看看首页分页列表（pageindex, section） */
    public JSONObject lookPage(JSONObject json) {
        // E.g. passing {pageindex: 2, section: 1} returns that same object with action set to
        // lookPage.
        return action(json, "lookPage");
    }

    /** 问题详情（question_id） */
    public JSONObject lookDetail(JSONObject json) {
        return action(json, "lookDetail");
    }

    /** 保存看过的答案，进入看过的历史 */
    public JSONObject saveAnswer(JSONObject json) {
        return action(json, "saveAnswer");
    }

    /** 看过的历史（pageindex） */
    public JSONObject lookDetailHistory(JSONObject json) {
        return action(json, "lookDetailHistory");
    }

    /** 今日运势（首页头部） */
    public JSONObject dayFortune() {
        return action("dayFortune");
    }

    /** 今日运势详情 */
    public JSONObject getTodayLuck() {
        return action("getTodayLuck");
    }

    // ---------- VIP 与支付 ----------

    public JSONObject vipStatus() {
        return action("vipStatus");
    }

    public JSONObject queryVip() {
        return action("queryVip");
    }

    public JSONObject getBuyVip() {
        return action("getBuyVip");
    }

    public JSONObject getBuyLuca() {
        return action("getBuyLuca");
    }

    /** 下单（product_id, pay_type） */
    public JSONObject goPayOrder(JSONObject json) {
        return action(json, "goPayOrder");
    }

    /** 谷歌支付结果验证（id, google_id, product） */
    public JSONObject verifyPayGoogle(JSONObject json) {
        return action(json, "verifyPayGoogle");
    }

    // ---------- 问问 ----------

    /** 余额查询 */
    public JSONObject search() {
        return action("search");
    }

    public JSONObject getMessageTip() {
        return action("getMessageTip");
    }

    public JSONObject submitAsk(JSONObject json) {
        return action(json, "submitAsk");
    }

    public JSONObject sendMsg(JSONObject json) {
        return action(json, "sendMsg");
    }

    public JSONObject messageList(JSONObject json) {
        return action(json, "messageList");
    }

    public JSONObject askHistory(JSONObject json) {
        return action(json, "askHistory");
    }

    public JSONObject wenwenHistory(JSONObject json) {
        return action(json, "wenwenHistory");
    }

    // ---------- 我的与登录 ----------

    public JSONObject userProfile() {
        return action("userProfile");
    }

    public JSONObject appLinks() {
        return action("appLinks");
    }

    public JSONObject getAboutHtml() {
        return action("getAboutHtml");
    }

    /**
     * Like every parameterised method, login writes into json, so reusing one object for two
     * requests leaves only the last action in it.
     */
    public JSONObject login(JSONObject json) {
        return action(json, "login");
    }

    public JSONObject feedBack(JSONObject json) {
        return action(json, "feedBack");
    }

    /** 上传推送注册 id */
    public JSONObject updatePush(JSONObject json) {
        return action(json, "updatePush");
    }
}
