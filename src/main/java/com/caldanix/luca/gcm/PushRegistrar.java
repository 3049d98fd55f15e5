package com.caldanix.luca.gcm;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.netcallback.OK;
import com.ixletro.engine.util.Logger;
import com.ixletro.engine.util.SettingPrefs;
import com.ixletro.engine.util.StringUtils;
import com.caldanix.luca.R;
import com.caldanix.luca.api.ApiRequests;
import com.caldanix.luca.loginbase.LoginHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushRegistrar {

    private static final String TAG_VIP_USER = "vipuser";
    private static final String TAG_NO_VIP = "novip";
    private static final String TAG_LOGIN_OK = "loginok";
    private static final String TAG_NO_LOGIN = "nologin";
    private static final String TAG_ALL="all";

    /**
     * Static list shared by all instances. register() rebuilds it, and the VIP tag is appended
     * later from the network callback. It is copied on write, so a tag thread of an earlier call
     * reads it whole while register() rebuilds it.
     */
    private static CopyOnWriteArrayList<String> tags=new CopyOnWriteArrayList<>();


    public void register(final Context context) {
        try {

            String registrationId = JPushInterface.getRegistrationID(context);

            Logger.log("TTTT", "[PushReceiver] 接收Registeration Id : " + registrationId);

            // The id is saved even when the user is logged out. After that, a later login alone
            // does not trigger an upload here; only a change of id, or a failed upload, does.
            String gcmTokenSaved = SettingPrefs.getSetting("GCM_PUSH_TOKEN", "").toString();

            if(!StringUtils.isEmpty(gcmTokenSaved)){
                if(!gcmTokenSaved.equals(registrationId)){
                    SettingPrefs.putSetting("GCM_PUSH_TOKEN", registrationId);
                    if(LoginHelper.isLoggedIn()) uploadToken(registrationId);
                }
            }else{
                SettingPrefs.putSetting("GCM_PUSH_TOKEN", registrationId);
                if(LoginHelper.isLoggedIn()) uploadToken(registrationId);
            }

            tags.clear();

            // Every tag is prefixed with the gcmtype resource, for example "china_all" when it is
            // "china".
            tags.add(context.getString(R.string.gcmtype)+"_"+TAG_ALL);

            if(LoginHelper.isLoggedIn()){
                tags.add(context.getString(R.string.gcmtype)+"_"+TAG_LOGIN_OK);
            }else{
                tags.add(context.getString(R.string.gcmtype)+"_"+TAG_NO_LOGIN);
            }

            fetchVipStatusAndSubscribe(context);


        } catch (Exception e) {

        }

    }

    private void fetchVipStatusAndSubscribe(final Context context) {

        // On error the tags are still applied, just without a VIP tag.
        OK.signedPost(ApiRequests.getApiUrl(), ApiRequests.getInstance().queryVip()).execute(new OK.ResultCallback() {
            @Override
            public void onError(JSONObject response, String error) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updateTags(context);
                    }
                }).start();
            }

            @Override
            public void onSuccess(boolean isFromCache, JSONObject response) {

                int isVip = response.getJSONObject("data").getIntValue("is_vip");

                // is_vip 0 means novip. Any other value means vipuser.
                if(isVip==0){
                    tags.add(context.getString(R.string.gcmtype)+"_"+TAG_NO_VIP);
                }else{
                    tags.add(context.getString(R.string.gcmtype)+"_"+TAG_VIP_USER);
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updateTags(context);
                    }
                }).start();

            }
        });
    }

    /**
     * Tags saved under "tops" by the previous call are deleted first. Then the current list is set
     * and saved, so the next call can remove it. Both calls use sequence 1002.
     */
    public void updateTags(Context context) {
        String tops= SettingPrefs.getSetting("tops","").toString();
        if(!StringUtils.isEmpty(tops)){
            ArrayList<String> savedTags=(ArrayList<String>) JSON.parseArray(tops,String.class);
            for(String tag:savedTags){
                Logger.log("解除订阅=="+tag);
            }
            JPushInterface.deleteTags(context, 1002, new HashSet<>(savedTags));

            for(String tag:tags){
                Logger.log("订阅消息=="+tag);
            }
            JPushInterface.setTags(context, 1002, new HashSet<String>(tags));
            SettingPrefs.putSetting("tops", JSON.toJSONString(tags));
        }else{
            for(String tag:tags){
                Logger.log("订阅消息=="+tag);
            }
            JPushInterface.setTags(context, 1002, new HashSet<String>(tags));
            SettingPrefs.putSetting("tops", JSON.toJSONString(tags));
        }
        Logger.log("订阅消息完成");
    }

    private void uploadToken(final String token) {
        JSONObject body = new JSONObject();
        body.put("token", token);
        body.put("phone_type", 0);

        // body is passed to updatePush first, then sent as the request body without caching.
        // phone_type is always 0.
        ApiRequests.getInstance().updatePush(body);

        OK.signedPost(ApiRequests.getApiUrl(), body).cacheType(OK.CacheType.NO_CACHE).execute(new OK.ResultCallback() {
            @Override
            public void onError(JSONObject response, String error) {
                // The id was saved before the upload: forget it, so the next registration or
                // connection uploads it again.
                SettingPrefs.putSetting("GCM_PUSH_TOKEN", "");
            }

            @Override
            public void onSuccess(boolean isFromCache, JSONObject response) {
                Logger.log("更新ID成功");
            }
        });
    }

}
