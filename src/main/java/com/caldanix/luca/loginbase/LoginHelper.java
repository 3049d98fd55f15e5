/*
 * Runs the sign-in flows for Facebook, Google, Account Kit phone and email, and QQ, WeChat and
 * Sina through UMShareAPI. Each flow turns the provider's answer into a Userbean and passes it to
 * one LoginListener. login records the chosen LoginType and starts a flow. Facebook, Google and
 * Account Kit finish only after the owning activity forwards its onActivityResult here, while the
 * UMShareAPI flows call back directly. Static methods store and read the server token in
 * SettingPrefs, and logout signs out of the provider used by the last login and clears the
 * settings.
 */
package com.caldanix.luca.loginbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.SkinManager;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.util.CommonUtils;
import com.ixletro.engine.util.SettingPrefs;
import com.ixletro.engine.util.StringUtils;
import com.ixletro.engine.util.ToastUtils;
import com.ixletro.engine.util.crypto.CryptoUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LoginHelper  {
    /**
     * Matched in onActivityResult; any request code other than these two is handed to the Facebook
     * callback manager.
     */
    public static int REQUEST_CODE_ACCOUNT_KIT = 99;
    public static int REQUEST_CODE_GOOGLE_SIGN_IN = 1001;
    /**
     * Set by every login call and read by logout to choose which provider to sign out of; it is
     * null until the first login.
     */
    public LoginType loginType;
    public GoogleApiClient googleApiClient;
    public GoogleApiClient.OnConnectionFailedListener googleCallback;
    public GoogleSignInOptions googleSignInOptions;
    /**
     * Fetched lazily on the first QQ, WeChat or Sina login and reused afterwards.
     */
    private UMShareAPI shareApi;
    /**
     * May be null; every result path checks it before calling, so results that arrive while no
     * listener is set are dropped.
     */
    private LoginListener listener;
    private LoginManager facebookLoginManager;
    /**
     * Fed by onActivityResult for codes that are neither Account Kit nor Google, and drives the
     * Facebook callback registered in the constructor.
     */
    private CallbackManager callbackManager;
    private List<String> facebookPermissions = Collections.emptyList();
    private Activity activity;

    /**
     * The single result sink for every flow: onLoginSuccess receives a filled Userbean, and
     * onLoginFailed carries no reason.
     */
    public interface LoginListener {
        void onLoginSuccess(Userbean user);
        void onLoginFailed();
    }

    public LoginHelper(FragmentActivity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
        // Registered once on the shared LoginManager; a Facebook success does not reach the
        // listener directly but first triggers a profile fetch.
        getFacebookLoginManager().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            private void handleLoginResult(LoginResult loginResult) {
                final AccessToken accessToken = loginResult.getAccessToken();
                fetchFacebookProfile(accessToken);
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onLoginFailed();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null) {
                    listener.onLoginFailed();
                }
            }
        });
        facebookPermissions = Arrays.asList("email", "user_likes", "user_status", "user_photos", "user_birthday", "public_profile", "user_friends");
        // Requests email, id, id token and profile so that handleGoogleSignInResult can fill the
        // matching Userbean fields.
        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestProfile()
                .build();
        // enableAutoManage connects and disconnects the client along with the activity's
        // lifecycle.
        googleApiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, googleCallback)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();
    }

    public void login(LoginType type) {
        // The type is recorded before the flow starts, so logout knows the provider even if the
        // flow later fails or is cancelled.
        this.loginType = type;
        switch (type) {
            case Facebook:
                getFacebookLoginManager().logInWithReadPermissions(activity, facebookPermissions);
                break;
            case Google:
                startGoogleSignIn();
                break;
            case Phone:
                startAccountKitLogin(true);
                break;
            case Email:
                startAccountKitLogin(false);
                break;
            case QQ:
                loginWithSocialMedia(activity, SHARE_MEDIA.QQ);
                break;
            case WECHAT:
                loginWithSocialMedia(activity, SHARE_MEDIA.WEIXIN);
                break;
            case SINA:
                loginWithSocialMedia(activity, SHARE_MEDIA.SINA);
                break;
        }
    }

    /**
     * getPlatformInfo both authorises and returns the profile map. onStart shows the loading view,
     * and error, cancel and the null-map case hide it; on success the listener takes over.
     */
    private void loginWithSocialMedia(final Activity activity, SHARE_MEDIA media) {
        if (shareApi == null) {
            shareApi = UMShareAPI.get(activity);
        }
        shareApi.getPlatformInfo(activity, media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                ((BaseActivity) activity).showLoading();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
                // A null map is reported only by a toast, and the listener is not called in this
                // case.
                if (map == null) {
                    ((BaseActivity) activity).hideProgress();
                    ToastUtils.showToast("登录失败");
                } else {
                    Userbean user = new Userbean();
                    user.setUserId(map.get("uid"));
                    user.setUsername(map.get("name"));
                    // Maps the platform's gender text to the Userbean code: 男 gives 1, 女 gives 2,
                    // anything else 0.
                    user.setSex(map.get("gender").equals("男") ? 1 : map.get("gender").equals("女") ? 2 : 0);
                    user.setHeadImage(map.get("iconurl"));
                    user.setLocale(CommonUtils.getLocale());
                    user.setGcmToken((String) SettingPrefs.getSetting("GCM_PUSH_TOKEN", ""));
                    // The platform access token from the map becomes the token sent to the server.
                    user.setToken(map.get("accessToken"));
                    // Type codes 5, 6 and 7 follow the numbering noted on Userbean.type, and the
                    // switch covers every platform that login passes in.
                    switch (platform) {
                        case WEIXIN:
                            user.setType(5);
                            break;
                        case QQ:
                            user.setType(6);
                            break;
                        case SINA:
                            user.setType(7);
                            break;
                    }
                    if (listener != null) {
                        listener.onLoginSuccess(user);
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
                ((BaseActivity) activity).hideProgress();
                if (listener != null) {
                    listener.onLoginFailed();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int i) {
                ((BaseActivity) activity).hideProgress();
                if (listener != null) {
                    listener.onLoginFailed();
                }
            }
        });
    }

    public static boolean isLoggedIn() {
        // A value that getSavedToken blanks, such as one that parses as a JSON object, counts as
        // logged out.
        return !StringUtils.isEmpty(getSavedToken());
    }

    public static void saveToken(String token) {
        // Read back by getSavedToken and isLoggedIn.
        SettingPrefs.putSetting("TOKEN_APP_USER", token);
    }

    public static String getSavedToken() {
        // An empty default means a missing key yields an empty string, so callers never receive
        // null.
        String token = (String) SettingPrefs.getSetting("TOKEN_APP_USER", "");
        if (StringUtils.isEmpty(token)) {
            token = "";
        } else {
            // a stored value that parses as a JSON object is not treated as a token
            JSONObject obj = null;
            try {
                // Example: a stored abc123 fails to parse, so obj stays null and abc123 is
                // returned; a stored {"a":1} parses, so an empty string is returned.
                obj = JSON.parseObject(token);
            } catch (Exception ignored) {
            }
            if (obj != null) {
                token = "";
            }
        }
        return token;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * The order matters. An Account Kit session is checked first, whatever loginType says.
     * Facebook and Google are signed out only when they were the last type used, and QQ, WeChat
     * and Sina get no provider sign-out. Settings are cleared in every case.
     */
    public void logout() {
        MobclickAgent.onProfileSignOff();
        if (AccountKit.getCurrentAccessToken() != null) {
            AccountKit.logOut();
        } else if (loginType == LoginType.Facebook) {
            getFacebookLoginManager().logOut();
        } else if (loginType == LoginType.Google) {
            // Sign-out runs asynchronously and the callback does nothing with the status, so
            // clearSettings below runs without waiting for it.
            Auth.GoogleSignInApi
                    .signOut(googleApiClient)
                    .setResultCallback(new ResultCallback() {
                        @Override
                        public void onResult(Result status) {
                            handleStatus((Status) status);
                        }

                        private void handleStatus(Status status) {
                            if (status.isSuccess()) {
                            }
                        }
                    });
        }
        SettingPrefs.clearSettings();
    }

    /**
     * The result arrives in the activity's onActivityResult with code 1001 and reaches
     * handleGoogleSignInResult only if it is forwarded here.
     */
    private void startGoogleSignIn() {
        final Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        activity.startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN);
    }

    /**
     * Runs a Graph me request asynchronously for the fields listed below; a null body is reported
     * as a failure.
     */
    private void fetchFacebookProfile(final AccessToken accessToken) {
        final GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(org.json.JSONObject jsonObject, GraphResponse response) {
                        if (jsonObject != null) {
                            // Reads picture.data.url from the nested picture object requested in
                            // the fields parameter.
                            String pictureUrl = jsonObject.optJSONObject("picture").optJSONObject("data").optString("url");
                            Userbean user = new Userbean();
                            user.setUserId(jsonObject.optString("id"));
                            user.setUsername(jsonObject.optString("name"));
                            // optString returns an empty string for a missing field, so male gives
                            // 1, female gives 2, and anything else, including no gender, gives 0.
                            user.setSex(jsonObject.optString("gender").equals("male") ? 1 : jsonObject.optString("gender").equals("female") ? 2 : 0);
                            user.setUserEmail(jsonObject.optString("email"));
                            user.setHeadImage(pictureUrl);
                            user.setLocale(jsonObject.optString("locale"));
                            user.setToken(accessToken.getToken());
                            // This second setLocale replaces the Graph locale, so the device
                            // locale from CommonUtils is what gets sent.
                            user.setLocale(CommonUtils.getLocale());
                            user.setGcmToken((String) SettingPrefs.getSetting("GCM_PUSH_TOKEN", ""));
                            user.setType(2);
                            if (listener != null) {
                                listener.onLoginSuccess(user);
                            }
                        } else {
                            if (listener != null) {
                                listener.onLoginFailed();
                            }
                        }
                    }
                }
        );
        final Bundle params = new Bundle();
        params.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * Builds a type 1 Userbean from the signed-in Google account, with the id token in token and
     * the server auth code in other; an unsuccessful result reports a failure.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            Userbean user = new Userbean();
            user.setUserId(account.getId());
            user.setHeadImage(account.getPhotoUrl().toString());
            user.setToken(account.getIdToken());
            user.setUserEmail(account.getEmail());
            user.setType(1);
            user.setUsername(account.getDisplayName());
            user.setLocale(CommonUtils.getLocale());
            user.setOther(account.getServerAuthCode());
            user.setGcmToken((String) SettingPrefs.getSetting("GCM_PUSH_TOKEN", ""));
            if (listener != null) {
                listener.onLoginSuccess(user);
            }
        } else {
            if (listener != null) {
                listener.onLoginFailed();
            }
        }
    }


    /**
     * Reads the current Account Kit account after a result that carried a token, and builds a user
     * whose token is computed locally rather than taken from Account Kit.
     */
    private void fetchAccountKitAccount() {
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(final Account account) {
                final String accountId = account.getId();
                final Userbean user = new Userbean();
                user.setUserId(accountId);


                final PhoneNumber phoneNumber = account.getPhoneNumber();
                if (phoneNumber != null) {
                    // A phone account gets type 4, with the number used as both phone and
                    // username.
                    user.setType(4);
                    user.setUserPhone(phoneNumber.toString());
                    user.setUsername(phoneNumber.toString());
                }
                final String email = account.getEmail();
                // Checked after the phone, so an account with both ends as type 3 with the email
                // as its username; with neither, type stays 0 and username stays null.
                if (!StringUtils.isEmpty(email)) {
                    user.setType(3);
                    user.setUserEmail(email);
                    user.setUsername(email);
                }
                // The token is a half MD5 of the encrypted JSON of the user as built so far, that
                // is id, type, phone or email and username; locale and push token are set
                // afterwards, so they do not affect it.
                user.setToken(CryptoUtils.md5Half(CryptoUtils.encrypt(JSON.toJSONString(user))));
                user.setLocale(CommonUtils.getLocale());
                user.setGcmToken((String) SettingPrefs.getSetting("GCM_PUSH_TOKEN", ""));
                if (listener != null) {
                    listener.onLoginSuccess(user);
                }
            }

            @Override
            public void onError(final AccountKitError error) {
                if (listener != null) {
                    listener.onLoginFailed();
                }
            }
        });
    }

    private LoginManager getFacebookLoginManager() {
        // LoginManager.getInstance is cached on first use, which happens in the constructor before
        // any login.
        if (facebookLoginManager == null) {
            facebookLoginManager = LoginManager.getInstance();
        }
        return facebookLoginManager;
    }

    private CallbackManager getFacebookCallbackManager() {
        return callbackManager;
    }

    /**
     * Opens AccountKitActivity for phone or email with a TOKEN response type, so a successful
     * result carries the access token that onActivityResult checks for.
     */
    private void startAccountKitLogin(boolean isPhone) {
        final com.facebook.accountkit.ui.LoginType loginType = isPhone ? com.facebook.accountkit.ui.LoginType.PHONE : com.facebook.accountkit.ui.LoginType.EMAIL;
        final Intent intent = new Intent(activity, AccountKitActivity.class);
        final AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(loginType, AccountKitActivity.ResponseType.TOKEN);

        // Translucent skin using the tongyi_lv colour over the bg image, with a black tint at
        // intensity 0.0.
        final SkinManager uiManager = new SkinManager(
                SkinManager.Skin.TRANSLUCENT,
                ContextCompat.getColor(activity, com.caldanix.luca.R.color.tongyi_lv),
                com.caldanix.luca.R.mipmap.bg,
                SkinManager.Tint.BLACK,
                0.0);
        configurationBuilder.setUIManager(uiManager);

        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        activity.startActivityForResult(intent, REQUEST_CODE_ACCOUNT_KIT);
    }

    /**
     * Routes results by request code. Account Kit results are checked for error, then cancel, then
     * token, and only a token leads to fetchAccountKitAccount. Google results go to
     * handleGoogleSignInResult. Any other code goes to the Facebook callback manager, whose
     * registered callback then runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == LoginHelper.REQUEST_CODE_ACCOUNT_KIT) {
            final AccountKitLoginResult result = data.getParcelableExtra("account_kit_log_in_result");
            if (result.getError() != null) {
                if (listener != null) {
                    listener.onLoginFailed();
                }
            } else if (result.wasCancelled()) {
                if (listener != null) {
                    listener.onLoginFailed();
                }
            } else if (result.getAccessToken() != null) {
                fetchAccountKitAccount();
            } else {
                if (listener != null) {
                    listener.onLoginFailed();
                }
            }
        } else if (requestCode == LoginHelper.REQUEST_CODE_GOOGLE_SIGN_IN) {
            final GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        } else {
            getFacebookCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

}
