// Stand-in for the Facebook login manager: a log-in completes, on the main thread, with the profile
// that a run or a test hands in through setNextAccount, otherwise it reports a cancel.
// Test/run hook: LoginManager.setNextAccount(org.json.JSONObject).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;
    private static JSONObject nextAccount;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> callback;
    /** The token of the signed-in user; log-out clears it. */
    private AccessToken currentAccessToken;

    private LoginManager() {
    }

    /**
     * Test/run hook: the Graph profile of the user (id, name, email, gender, locale, picture
     * {data {url}} ...) that the next log-in completes with. Used once; with none set the log-in
     * reports a cancel.
     */
    public static synchronized void setNextAccount(JSONObject me) {
        nextAccount = me;
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The callback that log-in results go to; a later registration replaces an earlier one. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The CallbackManager is ignored: the Facebook SDK delivers results only through
        // callbackManager.onActivityResult, while here they are posted straight to the callback.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final JSONObject me;
        synchronized (LoginManager.class) {
            me = nextAccount;
            nextAccount = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (me == null) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                currentAccessToken = new AccessToken(UUID.randomUUID().toString().replace("-", ""), me);
                if (callback != null) {
                    callback.onSuccess(new LoginResult(currentAccessToken));
                }
            }
        });
    }

    public void logOut() {
        // The Facebook SDK's logOut also clears the current AccessToken and Profile.
        currentAccessToken = null;
    }
}
