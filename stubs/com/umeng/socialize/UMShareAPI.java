// Stand-in for Umeng's social sign-in API (UMShareAPI): getPlatformInfo completes with the user info
// that a run or a test hands in through setNextPlatformInfo, otherwise it reports a cancel.
// Test/run hook: UMShareAPI.setNextPlatformInfo(Map<String, String>).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** The action code passed to the listener for a user-info request. */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private static Map<String, String> nextPlatformInfo;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    /**
     * Test/run hook: the user info (keys such as uid, name, gender, iconurl, accessToken) that the
     * next getPlatformInfo call completes with, on whichever platform. Used once; with none set the
     * call reports a cancel.
     */
    public static synchronized void setNextPlatformInfo(Map<String, String> info) {
        nextPlatformInfo = info == null ? null : new HashMap<>(info);
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Whether the platform's own app is installed on the device. */
    public boolean isInstall(Activity activity, SHARE_MEDIA media) {
        try {
            activity.getPackageManager().getPackageInfo(packageOf(media), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Package of the platform's own app. */
    private static String packageOf(SHARE_MEDIA media) {
        switch (media) {
            case QQ:
                return "com.tencent.mobileqq";
            case WEIXIN:
                return "com.tencent.mm";
            default:
                return "com.sina.weibo";
        }
    }

    /** Asks the platform for the user's info; the answer reaches the listener on the main thread. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA media, final UMAuthListener listener) {
        final Map<String, String> info;
        synchronized (UMShareAPI.class) {
            info = nextPlatformInfo;
            nextPlatformInfo = null;
        }
        listener.onStart(media);
        // Unlike the real SDK, no platform app or web sign-in opens and onError is never sent: the
        // outcome is only the preset info or a cancel, posted after onStart.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    listener.onComplete(media, ACTION_GET_PROFILE, info);
                } else {
                    listener.onCancel(media, ACTION_GET_PROFILE);
                }
            }
        });
    }

    /** The stand-in answers through the listener, so no activity result is its own. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Drops answers not yet delivered, as the screen that asked is going away. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Nothing in flight needs saving: answers are delivered on the main thread right away. */
    public void onSaveInstanceState(Bundle outState) {
    }
}
