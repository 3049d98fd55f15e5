/*
 * Shows the sign-in screen, picks which provider buttons appear from the gcmtype resource, and
 * hands each tap to LoginHelper. LoginHelper reports back through onLoginSuccess or onLoginFailed.
 * A provider login that succeeds is turned into JSON and posted to the app server. The token the
 * server returns is stored through LoginHelper.saveToken and the screen closes. Activity results
 * go to both LoginHelper and UMShareAPI, and the phone option first passes through
 * PermissionHelper, whose outcomes land in the annotated permission methods below.
 */
package com.caldanix.luca.loginbase;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.JoyApplication;
import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.netcallback.OK;
import com.ixletro.engine.util.ToastUtils;
import com.ixletro.engine.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.caldanix.luca.R;
import com.caldanix.luca.activity.web.WebActivity;
import com.caldanix.luca.api.ApiRequests;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginHelper.LoginListener {
    /**
     * Compared against the gcmtype string resource; a match switches the screen to the QQ, WeChat
     * and Sina buttons.
     */
    public static final String CHINA_REGION = "china";
    /**
     * Created in initViews with this activity as its listener; every later call here assumes
     * initViews has already run.
     */
    LoginHelper loginHelper;
    private RelativeLayout googleButton;
    private RelativeLayout facebookButton;
    private RelativeLayout phoneInButton;
    private RelativeLayout emailInButton;
    private RelativeLayout qqInButton;
    private RelativeLayout wechatInButton;
    private RelativeLayout sinaInButton;
    private TextView termsText;
    /**
     * Set once in initViews. True hides Google, Facebook, phone and email and shows QQ, WeChat and
     * Sina; false does the reverse, so only one group of buttons is ever visible.
     */
    private boolean isChina = false;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_login);
        setNetworkCheck(false);
        setTitleText(getString(R.string.login));
        isChina = JoyApplication.getAppContext().getString(R.string.gcmtype).equals(CHINA_REGION);
        // LoginHelper takes a FragmentActivity because its constructor builds a Google API client
        // that is auto-managed by this activity.
        loginHelper = new LoginHelper(this);
        loginHelper.setListener(this);
        googleButton = ViewUtils.findViewInActivity(this, R.id.sign_in_button);
        googleButton.setOnClickListener(this);
        googleButton.setVisibility(isChina ? View.GONE : View.VISIBLE);
        facebookButton = ViewUtils.findViewInActivity(this, R.id.face_button);
        facebookButton.setOnClickListener(this);
        facebookButton.setVisibility(isChina ? View.GONE : View.VISIBLE);
        phoneInButton = ViewUtils.findViewInActivity(this, R.id.phone_in_button);
        phoneInButton.setOnClickListener(this);
        phoneInButton.setVisibility(isChina ? View.GONE : View.VISIBLE);
        emailInButton = ViewUtils.findViewInActivity(this, R.id.email_in_button);
        emailInButton.setOnClickListener(this);
        emailInButton.setVisibility(isChina ? View.GONE : View.VISIBLE);
        qqInButton = ViewUtils.findViewInActivity(this, R.id.qq_in_button);
        qqInButton.setOnClickListener(this);
        qqInButton.setVisibility(isChina ? View.VISIBLE : View.GONE);
        wechatInButton = ViewUtils.findViewInActivity(this, R.id.wechat_in_button);
        wechatInButton.setOnClickListener(this);
        wechatInButton.setVisibility(isChina ? View.VISIBLE : View.GONE);
        sinaInButton = ViewUtils.findViewInActivity(this, R.id.sina_in_button);
        sinaInButton.setOnClickListener(this);
        sinaInButton.setVisibility(isChina ? View.VISIBLE : View.GONE);
        termsText = ViewUtils.findViewInActivity(this, R.id.tiaokuan);
        SpannableString spannableString = new SpannableString(getString(R.string.tiaokuan_tip));
        // The underline, click and colour spans all cover the last four characters of the tip
        // text, so a 20-character tip gets them on indices 16 to 20; the tip must be at least four
        // characters long for these offsets to be valid.
        spannableString.setSpan(new UnderlineSpan(), spannableString.length() - 4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openTermsOfService();

            }
        }, spannableString.length() - 4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#009ad6")), spannableString.length() - 4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        termsText.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the text only
        // looks like a link.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        setNetworkCheck(false);
    }

    /**
     * Asks the server for the about data on every tap and opens its data.terms value as the page
     * address in WebActivity; a failed request only shows a toast.
     */
    private void openTermsOfService() {
        OK.signedPost(ApiRequests.getApiUrl(), ApiRequests.getInstance().getAboutHtml()).execute(new OK.ResultCallback() {
            @Override
            public void onSuccess(boolean isFromCache, JSONObject response) {
                JSONObject data = response.getJSONObject("data");
                String terms = data.getString("terms");
                openWebPage(getString(R.string.shiyong),terms);
            }

            @Override
            public void onError(JSONObject response, String error) {
                ToastUtils.showToast(getString(R.string.request_error));
            }
        });
    }

    private void openWebPage(String title, String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        startActivity(intent);
    }

    @Override
    public void loadData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to LoginHelper, which handles the Account Kit and Google request codes
        // itself and sends all other codes to the Facebook callback manager; UMShareAPI also sees
        // every result for the QQ, WeChat and Sina flows.
        loginHelper.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginSuccess(Userbean user) {
        // fastjson serialises the user through its getters, so every Userbean property becomes a
        // field of the request body.
        final JSONObject userJson = (JSONObject) JSON.toJSON(user);
        // Called on the same JSONObject that is posted next, so anything it changes in userJson is
        // what the server receives.
        ApiRequests.getInstance().login(userJson);
        showLoading();
        // NO_CACHE is set so the login reply is not taken from the request cache.
        OK.signedPost(ApiRequests.getApiUrl(), userJson)
                .cacheType(OK.CacheType.NO_CACHE)
                .execute(new OK.ResultCallback() {
                    @Override
                    public void onSuccess(boolean isFromCache, JSONObject response) {
                        hideProgress();
                        JSONObject data = response.getJSONObject("data");
                        String token = data.getString("token");
                        // Stored under the key that LoginHelper.getSavedToken and isLoggedIn read,
                        // which is what marks the user as signed in.
                        LoginHelper.saveToken(token);
                        // The analytics sign-in uses the server token as the user id and the
                        // numeric provider type as the source, for example from=2 after a Facebook
                        // login.
                        MobclickAgent.onProfileSignIn("from=" + user.getType(), token);
                        finish();
                    }

                    @Override
                    public void onError(JSONObject response, String error) {
                        hideProgress();
                        ToastUtils.showToast(getString(R.string.request_error));
                        // A server rejection undoes the provider sign-in and clears the saved
                        // settings, so a failed exchange leaves no provider session behind.
                        loginHelper.logout();
                    }
                });
    }

    @Override
    public void onLoginFailed() {
        // Reached when a provider flow is cancelled, fails or returns no profile; the screen stays
        // open for another try.
        ToastUtils.showToast(getString(R.string.server_login_error));
    }


    @Override
    public void onClick(View view) {
        // Each button maps to one LoginType. Phone goes through the permission check first. QQ and
        // WeChat start only if UMShareAPI reports that the app is installed, while Sina has no
        // such check.
        switch (view.getId()) {
            case R.id.sign_in_button:
                loginHelper.login(LoginType.Google);
                break;
            case R.id.face_button:
                loginHelper.login(LoginType.Facebook);
                break;
            case R.id.phone_in_button:
                PermissionHelper.requestPhonePermission(this);
                break;
            case R.id.email_in_button:
                loginHelper.login(LoginType.Email);
                break;
            case R.id.qq_in_button:
                if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ)){
                    loginHelper.login(LoginType.QQ);
                }else {
                    ToastUtils.showToast(getString(R.string.noinstall_qq));
                }

                break;
            case R.id.wechat_in_button:
                if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)){
                    loginHelper.login(LoginType.WECHAT);
                }else {
                    ToastUtils.showToast(getString(R.string.noinstall_weixin));
                }
                break;
            case R.id.sina_in_button:
                loginHelper.login(LoginType.SINA);
                break;
        }
    }
    /**
     * Reached from PermissionHelper when both permissions are already held or have just been
     * granted; it starts the Account Kit phone flow.
     */
    @NeedsPermission({
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE})
    public void onPhonePermissionGranted() {
        loginHelper.login(LoginType.Phone);
    }

    @OnShowRationale({
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE})
    public void onShowPermissionRationale(PermissionRequest request) {
        // Proceeds at once, so a rationale case becomes a plain permission request and nothing
        // extra is shown.
        request.proceed();
    }


    @OnPermissionDenied({
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE})
    public void onPhonePermissionDenied() {
        // Denial also starts the phone flow, as does never-ask-again below, so the outcome of the
        // request never blocks phone login.
        loginHelper.login(LoginType.Phone);
    }

    @OnNeverAskAgain({
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE})
    public void onPhoneNeverAskAgain() {
        loginHelper.login(LoginType.Phone);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper ignores request codes other than its own, so forwarding every result
        // here is harmless.
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the UMShareAPI instance bound to this activity when the screen is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets UMShareAPI save its own state alongside the activity's state.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }
}
