/*
 * Exercises LoginActivity under Robolectric for each sign-in path: Google, Facebook, Account Kit
 * email and phone, and the QQ and WeChat buttons shown under the mcc460 qualifier, plus the phone
 * permission flow, the terms link and logout from the Mine tab. Each provider's next account is
 * primed through a static call before its button is clicked; for providers that start a screen for
 * result, passResult builds that screen and returns its result to the login. Success is judged by
 * the activity finishing and LoginHelper reporting a saved token, failure by toasts read from
 * string resources.
 */
package com.caldanix.luca.loginbase;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.caldanix.luca.HomeActivity;
import com.caldanix.luca.R;
import com.caldanix.luca.TestServer;
import com.caldanix.luca.api.ApiRequests;
import com.caldanix.luca.activity.web.WebActivity;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.ixletro.engine.netcallback.OK;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * setup() runs the lifecycle through resume so buttons are laid out and clickable.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Runs the stand-in sign-in screen the login started and hands its result back. */
    private static void passResult(LoginActivity login) throws Exception {
        // Must follow a click that started an activity for result; otherwise this returns null and
        // the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(started.intent.getComponent().getClassName()), started.intent).setup().get();
        // receiveResult matches the started intent and delivers the screen's result code and data
        // to onActivityResult of the login.
        shadowOf(login).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Reads through the application, so expected toasts follow the active resource qualifiers, as
     * in the mcc460 test.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void googleLoginPostsUserSavesTokenAndCloses() throws Exception {
        TestServer.start();
        // Primed before open so the click finds an account to hand back.
        GoogleSignInApi.setNextAccount(new GoogleSignInAccount("g1", "idtok", "a@b.c", "Ann", Uri.parse("http://x/a.png"), "code"));
        LoginActivity login = open();
        login.findViewById(R.id.sign_in_button).performClick();
        passResult(login);
        // The server post runs asynchronously, so finishing is polled rather than checked once.
        TestServer.await(login::isFinishing, 5000);
        assertTrue(LoginHelper.isLoggedIn());
        assertTrue(LoginHelper.getSavedToken().startsWith("lt"));
    }

    @Test
    public void otherProvidersCancelAndServerFailure() throws Exception {
        TestServer.start();
        // Facebook: Graph profile → server
        LoginManager.setNextAccount(new JSONObject("{id:'f1',name:'Bo',gender:'male',email:'b@c.d',picture:{data:{url:'http://x/b'}}}"));
        LoginActivity login = open();
        login.findViewById(R.id.face_button).performClick();
        TestServer.await(login::isFinishing, 5000);
        assertTrue(LoginHelper.isLoggedIn());

        // email through Account Kit
        AccountKit.setNextAccount(new Account("e1", null, "e@f.g"));
        login = open();
        login.findViewById(R.id.email_in_button).performClick();
        passResult(login);
        TestServer.await(login::isFinishing, 5000);

        // cancel: no account handed in
        login = open();
        login.findViewById(R.id.sign_in_button).performClick();
        passResult(login);
        TestServer.settle(50);
        assertEquals(str(R.string.server_login_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // the server refuses a user without any id: request_error, logged out
        AccountKit.setNextAccount(new Account(null, null, null));
        login.findViewById(R.id.email_in_button).performClick();
        passResult(login);
        TestServer.await(() -> str(R.string.request_error).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(LoginHelper.isLoggedIn());
        assertFalse(login.isFinishing());
        assertNull(AccountKit.getCurrentAccessToken());
    }

    /**
     * The mcc460 qualifier selects resources where the Google button is hidden and the Sina, QQ
     * and WeChat buttons are shown.
     */
    @Test
    @Config(qualifiers = "mcc460")
    public void chinaButtonsNeedTheAppInstalled() throws Exception {
        TestServer.start();
        LoginActivity login = open();
        assertFalse(login.findViewById(R.id.sign_in_button).isShown());
        assertTrue(login.findViewById(R.id.sina_in_button).isShown());
        // Neither app package is installed yet, so both clicks only toast.
        login.findViewById(R.id.qq_in_button).performClick();
        assertEquals(str(R.string.noinstall_qq), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.wechat_in_button).performClick();
        assertEquals(str(R.string.noinstall_weixin), ShadowToast.getTextOfLatestToast());

        // Installing a package with the name the QQ button checks lets its click go on to sign in.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(login.getPackageManager()).installPackage(qq);
        Map<String, String> info = new HashMap<>();
        info.put("uid", "q1");
        info.put("name", "小明");
        info.put("gender", "男");
        // The platform info map primed here is what the QQ login receives; uid, name and gender
        // are its only entries.
        UMShareAPI.setNextPlatformInfo(info);
        login.findViewById(R.id.qq_in_button).performClick();
        TestServer.await(login::isFinishing, 5000);
        assertTrue(LoginHelper.isLoggedIn());
    }

    @Test
    public void phoneButtonPermissionBranches() throws Exception {
        // The phone button asks for these two permissions together.
        String[] perms = {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE};
        // Robolectric records requestPermissions as a started activity with the action in ask, so
        // each branch is told apart by the next started intent.
        String ak = AccountKitActivity.class.getName(), ask = "android.content.pm.action.REQUEST_PERMISSIONS";
        LoginActivity login = open();
        // not granted, no rationale: asked
        login.findViewById(R.id.phone_in_button).performClick();
        assertEquals(ask, shadowOf(login).getNextStartedActivity().getAction());
        // denied, never ask again
        login.onRequestPermissionsResult(1, perms, new int[]{-1, -1});
        assertEquals(ak, shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // rationale: the request proceeds
        shadowOf(login.getPackageManager()).setShouldShowRequestPermissionRationale(perms[0], true);
        login = open();
        login.findViewById(R.id.phone_in_button).performClick();
        assertEquals(ask, shadowOf(login).getNextStartedActivity().getAction());
        // denied with rationale
        login.onRequestPermissionsResult(1, perms, new int[]{-1, -1});
        assertEquals(ak, shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        login.findViewById(R.id.phone_in_button).performClick();
        assertEquals(ak, shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsLinkOpensTermsPage() throws Exception {
        TestServer.start();
        LoginActivity login = open();
        TextView terms = login.findViewById(R.id.tiaokuan);
        Spanned text = (Spanned) terms.getText();
        // Calls the first ClickableSpan directly, since a click on the TextView itself does not
        // dispatch to spans.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        // peekNextStartedActivity does not consume the intent, so the poll leaves it for
        // getNextStartedActivity below.
        TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/page/terms"));
    }

    @Test
    public void phoneLoginThenLogoutFromMine() throws Exception {
        TestServer.start();
        // Granting up front lets the phone click skip the permission request and start Account Kit
        // for result.
        AccountKit.setNextAccount(new Account("p1", new PhoneNumber("1", "5550100"), null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = open();
        login.findViewById(R.id.phone_in_button).performClick();
        passResult(login);
        TestServer.await(login::isFinishing, 5000);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_mine).performClick();
        TextView nick = home.findViewById(R.id.user_nick);
        // The nickname is expected to be built from the account's phone number, country code 1
        // plus 5550100.
        TestServer.await(() -> "+15550100".equals(nick.getText().toString()), 5000);
        // Logout opens LoginActivity and clears both the saved login and the Account Kit token.
        home.findViewById(R.id.login_out).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LoginHelper.isLoggedIn());
        assertNull(AccountKit.getCurrentAccessToken());
        // later requests go without the token
        String[] err = {null};
        // err starts null so the poll ends on either callback; onSuccess leaves an empty string,
        // which fails the assertion, while the server rejects a request without a token with "not
        // logged in".
        OK.signedPost(ApiRequests.getApiUrl(), ApiRequests.getInstance().userProfile()).execute(new OK.ResultCallback() {
            public void onSuccess(boolean c, com.alibaba.fastjson.JSONObject r) {
                err[0] = "";
            }

            public void onError(com.alibaba.fastjson.JSONObject r, String e) {
                err[0] = e;
            }
        });
        TestServer.await(() -> err[0] != null, 5000);
        assertEquals("not logged in", err[0]);
    }
}
