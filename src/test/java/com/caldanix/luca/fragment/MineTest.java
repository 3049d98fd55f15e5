/*
 * Drives the Mine tab of HomeActivity, and the screens it links to, under Robolectric against a
 * local ApiServer started through TestServer. openMine builds the activity and clicks the tab,
 * storing it in the field a, which text and opens then read, so openMine must run before either
 * helper. opens clicks a view and takes the next started intent, rendering it as one string so a
 * single comparison checks both the target screen and its extras. The feedback tests read what the
 * server recorded and watch toasts and dialogs.
 */
package com.caldanix.luca.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caldanix.luca.HomeActivity;
import com.caldanix.luca.R;
import com.caldanix.luca.TestServer;
import com.caldanix.luca.activity.mine.FeedbackActivity;
import com.caldanix.luca.activity.mine.MotherActivity;
import com.caldanix.luca.activity.web.WebActivity;
import com.caldanix.luca.view.MessageDialog;
import com.ixletro.engine.util.SettingPrefs;
import com.ixletro.engine.viewdao.title.WXTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Set by openMine; text and opens dereference it, so calling them first throws a
     * NullPointerException.
     */
    private HomeActivity a;

    private ActivityController<HomeActivity> openMine() {
        // setup() runs the lifecycle through resume, so the tab view exists and can be clicked.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        a = c.get();
        a.findViewById(R.id.tab_mine).performClick();
        return c;
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only what this click
     * started; if the click starts nothing, i is null and getComponent throws.
     */
    private String opens(int id) {
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        String s = i.getComponent().getShortClassName();
        return i.hasExtra("url") ? s + " " + i.getStringExtra("title") + " " + i.getStringExtra("url") : s;
    }

    @Test
    public void loggedInShowsProfileAndRowsOpenTheirScreens() throws Exception {
        // Server state is set before the tab opens, so the first profile load already sees VIP and
        // 7 coins.
        ApiServer server = TestServer.start();
        String token = TestServer.login(server);
        server.setVip(token, true);
        server.setCoins(token, 7);
        // With NEWMESSGE true the tab is expected to show tip_message; the logged-out test does
        // not set it and expects GONE.
        SettingPrefs.putSetting("NEWMESSGE", true);
        openMine();
        // The profile arrives asynchronously, so the test polls up to 5000 ms for the nickname the
        // login gives before reading the other fields.
        TestServer.await(() -> text(R.id.user_nick).equals("tester"), 5000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tip_message).getVisibility());
        // The expected expiry is computed from the local date at run time: today plus 29 days.
        assertEquals("看看会员到期：  " + java.time.LocalDate.now().plusDays(29), text(R.id.vip_tip));
        assertEquals("延长会员", text(R.id.buy_kankan));
        assertEquals("鲁币余额：7", text(R.id.lubi));
        // Both web rows load pages from the running server, so the expected url must use its port.
        String url = "http://127.0.0.1:" + server.port() + "/page/";
        assertEquals(".activity.mine.HistoryActivity", opens(R.id.guowang));
        assertEquals(".activity.pay.ProductVipActivity", opens(R.id.buy_kankan));
        assertEquals(".activity.pay.ProductLubiActivity", opens(R.id.buy_lubi));
        assertEquals(".activity.mine.FeedbackActivity", opens(R.id.shiyong_yijianfankui));
        assertEquals(".activity.web.WebActivity 使用条款 " + url + "terms", opens(R.id.shiyong_tiaokuan));
        assertEquals(".activity.web.WebActivity 关于我们 " + url + "about", opens(R.id.about_luca));
    }

    @Test
    public void loggedOutOffersLoginThenNoVipAndNegativeCoinsShowZero() throws Exception {
        ApiServer server = TestServer.start();
        ActivityController<HomeActivity> c = openMine();
        // Nothing is awaited while logged out, so a fixed 300 ms settle lets pending work run
        // before the visibility checks.
        TestServer.settle(300);
        assertEquals(View.GONE, a.findViewById(R.id.tip_message).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_no).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.login_ok).getVisibility());
        assertEquals(".loginbase.LoginActivity", opens(R.id.login_go));
        assertEquals(".activity.web.WebActivity 关于我们 http://127.0.0.1:" + server.port() + "/page/about",
                opens(R.id.about_luca));

        // Logging in after the tab is shown changes nothing on screen by itself; the test relies
        // on pause().resume() making the tab fetch the profile again.
        String token = TestServer.login(server);
        server.setCoins(token, -5);
        c.pause().resume();
        TestServer.await(() -> text(R.id.user_nick).equals("tester"), 5000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_ok).getVisibility());
        assertEquals("还没有开通看看会员", text(R.id.vip_tip));
        assertEquals("开通会员", text(R.id.buy_kankan));
        // A balance of -5 from the server is expected to show as 0.
        assertEquals("鲁币余额：0", text(R.id.lubi));
    }

    /**
     * Reads the text of view 3 of the WXTitle, which these tests expect to hold the intent's title
     * extra.
     */
    private static String title(Activity x) {
        return ((WXTitle) x.findViewById(R.id.title)).getView(3).getText().toString();
    }

    @Test
    public void webPageLoadsUrlAndHidesProgressAt100() {
        Intent in = new Intent().putExtra("title", "T").putExtra("url", "http://127.0.0.1:1/page/terms");
        WebActivity w = Robolectric.buildActivity(WebActivity.class, in).setup().get();
        WebView view = w.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(view);
        assertEquals("T", title(w));
        assertEquals("http://127.0.0.1:1/page/terms", web.getLastLoadedUrl());
        View bar = w.findViewById(R.id.web_load_progress);
        // Below 100 the bar stays visible; at 100 it turns INVISIBLE, not GONE, which is why the
        // check uses that exact value.
        web.getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        web.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void textPageShowsTitleAndMessage() {
        Intent in = new Intent().putExtra("title", "T").putExtra("message", "M");
        MotherActivity m = Robolectric.buildActivity(MotherActivity.class, in).setup().get();
        assertEquals("T", title(m));
        assertEquals("M", ((TextView) m.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void feedbackNeedsMessageThenSendsThanksAndCloses() throws Exception {
        ApiServer server = TestServer.start();
        // The server's list may already hold entries, so the size is taken first and the new entry
        // is read at index before.
        int before = server.feedback().size();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Sending with an empty message only toasts and posts nothing.
        f.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Clicking the pay view is what makes the recorded type 1.
        f.findViewById(R.id.pay).performClick();
        ((EditText) f.findViewById(R.id.message_input)).setText("slow");
        f.findViewById(R.id.btn_send).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog, 5000);
        assertEquals(before + 1, server.feedback().size());
        JSONObject fb = server.feedback().get(before);
        // No contact is entered, so the joined string ends with a trailing space.
        assertEquals("1 slow ", fb.get("type") + " " + fb.get("message") + " " + fb.get("contact"));
        // Confirming the thanks dialog is what finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(f.isFinishing());
    }

    @Test
    public void feedbackFailureToastsAndKeepsTheForm() throws Exception {
        // Starting then stopping a server leaves no listener, so the send is expected to fail.
        TestServer.start().stop();
        try {
            FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            ((EditText) f.findViewById(R.id.message_input)).setText("slow");
            f.findViewById(R.id.btn_send).performClick();
            TestServer.await(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 5000);
            // getLatestDialog must return a dialog here, so the send is expected to have shown one
            // before failing; it must be closed by the time the toast appears.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(f.isFinishing());
            assertEquals("slow", ((EditText) f.findViewById(R.id.message_input)).getText().toString());
        } finally {
            // Runs even when an assertion fails, so the stopped server does not outlast this test.
            TestServer.start();
        }
    }
}
