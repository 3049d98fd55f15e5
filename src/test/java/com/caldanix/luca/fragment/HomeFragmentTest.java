/*
 * Checks the home tab's fragment under the tag look: its network check and error view, the paged
 * question list, the fortune header and where taps lead. It also covers the MoreTypeActivity and
 * FortuneActivity screens that it opens. setUp starts a server for every test, and open builds a
 * new HomeActivity on each call, so rows, find and next always read the latest screen. Between
 * calls to open, tests switch login and the VIP or new-user flags on the server to see how the
 * same views change.
 */
package com.caldanix.luca.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldanix.luca.HomeActivity;
import com.caldanix.luca.R;
import com.caldanix.luca.TestServer;
import com.caldanix.luca.activity.look.MoreTypeActivity;
import com.caldanix.luca.activity.look.QuestionIntroActivity;
import com.caldanix.luca.activity.look.TipPayActivity;
import com.caldanix.luca.activity.mine.FortuneActivity;
import com.caldanix.luca.activity.pay.ProductVipActivity;
import com.caldanix.luca.loginbase.LoginActivity;
import com.ixletro.engine.base.BaseFragment;
import com.ixletro.engine.viewdao.pullload.SwipeToLoadLayout;
import com.ixletro.engine.viewdao.title.WXTitle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import apiserver.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The 看看 tab: start, question list, fortune header, taps, MoreTypeActivity and FortuneActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Reassigned when a test stops the server and starts another, so later code reaches the live
     * one.
     */
    private ApiServer server;
    /**
     * home and look are replaced by every open call; the helpers read them, so they work only
     * after open.
     */
    private HomeActivity home;
    private HomeFragment look;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    /**
     * With waitForList it polls until the list holds more than one child, that is, more than the
     * fortune header, so the first page has arrived.
     */
    private void open(boolean waitForList) throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        look = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("look");
        if (waitForList) {
            TestServer.await(() -> rows().getChildCount() > 1, 5000);
        }
    }

    private RecyclerView rows() {
        return look.getView().findViewById(R.id.swipe_target);
    }

    private View find(int id) {
        return look.getView().findViewById(id);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started intent and returns its class name, or null if none; each call consumes
     * one, so two calls after one click give the class and then null.
     */
    private String next() {
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** A finger drag of dy pixels on the pull-to-load layout (up when negative). */
    private void drag(float dy) {
        View layout = find(R.id.refresh_layout);
        float y = 300;
        // Starts at y 300, first moves 40 px in the drag's direction, then jumps to the full
        // distance and releases there; dy -3000 gives 300, 260, -2700, -2700.
        float[] ys = {y, y + Math.signum(dy) * 40, y + dy, y + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Events are 10 ms apart at x 100 and go through dispatchTouchEvent, so the layout's
            // own intercept handling sees the whole gesture.
            layout.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void startLoadsTheShownTabAndOfflineShowsErrorWithReload() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original NetworkInfo is saved so it can be put back; with null as the active network
        // the app sees no connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        open(false);
        TestServer.settle(300);
        assertTrue(find(R.id.error_view).isShown());
        assertEquals(home.getString(R.string.no_network), text(look.getView(), R.id.text_error));
        // Offline, the fragment shows no_network with only the header row, and reload while still
        // offline changes nothing.
        assertEquals(1, rows().getChildCount());
        // reload while still offline: the error again, and nothing asked
        find(R.id.btn_reload).performClick();
        TestServer.settle(300);
        assertTrue(find(R.id.error_view).isShown());
        assertEquals(1, rows().getChildCount());

        shadowOf(cm).setActiveNetworkInfo(online);
        find(R.id.btn_reload).performClick();
        TestServer.await(() -> rows().getChildCount() > 1, 5000);
        // Once online, reload fetches the list and hides the error; the title shows tab_main_1
        // with view 1 invisible, and the mine fragment has not been added.
        assertFalse(find(R.id.error_view).isShown());
        WXTitle title = (WXTitle) find(R.id.title);
        assertEquals(home.getString(R.string.tab_main_1), title.getView(3).getText().toString());
        assertEquals(View.INVISIBLE, title.getView(1).getVisibility());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("mine"));
    }

    @Test
    public void aPageWithoutNetworkCheckLoadsOfflineWhenShownThoughItsViewWasRemade() throws Exception {
        open(false);
        int[] loads = {0};
        // A page that turns off its network check in initViews must still call loadData once when
        // it becomes visible offline, without the error view, even though onCreateView built its
        // view a second time.
        BaseFragment page = new BaseFragment() {
            public void initViews() {
                setNetworkCheck(false);
            }

            public void loadData() {
                loads[0]++;
            }

            public int getLayoutId() {
                return R.layout.fragment_look_mine;
            }
        };
        // Hidden before it is added, so the single load asserted below is expected from the
        // visibility change.
        page.setUserVisibleHint(false);
        home.getSupportFragmentManager().beginTransaction().add(R.id.home_content, page, "page").commitNow();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            page.onCreateView(LayoutInflater.from(home), null, null);
            page.setUserVisibleHint(true);
            assertEquals(1, loads[0]);
            assertFalse(page.getView().findViewById(R.id.error_view).isShown());
        } finally {
            // Restoring the network in finally keeps a failed assert from leaving the connection
            // off.
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void questionListPagesWithSectionsLocksAndMarqueeAndShowsFailure() throws Exception {
        open(true);
        // page 1: three sections (header + 3, 2 and 2 questions) under the fortune header
        assertEquals(11, rows().getChildCount());
        assertEquals("爱情", text(rows().getChildAt(1), R.id.type_name));
        // Row 2 is a free question, its lock kept INVISIBLE, and row 3 a paid one; the scrolling
        // tip quotes the total question count.
        assertEquals(View.INVISIBLE, rows().getChildAt(2).findViewById(R.id.is_vip_icon).getVisibility());
        assertEquals(View.VISIBLE, rows().getChildAt(3).findViewById(R.id.is_vip_icon).getVisibility());
        ViewGroup marquee = (ViewGroup) find(R.id.tip_content);
        assertTrue(marquee.isShown());
        assertTrue(((TextView) marquee.getChildAt(0)).getText().toString().contains("共 11 个问题"));
        // logged out: the login tip
        assertTrue(find(R.id.tip_go_login).isShown());
        find(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), next());

        SwipeToLoadLayout layout = (SwipeToLoadLayout) find(R.id.refresh_layout);
        // Two long upward drags reach the list end and trigger load more; the second page brings
        // the list to 17 rows, after which load more is disabled.
        drag(-3000);
        drag(-3000);
        TestServer.await(() -> rows().getChildCount() == 17, 5000);
        assertFalse(layout.isLoadMoreEnabled());

        // With the server stopped, a pull-down refresh fails and shows request_error; finally
        // starts a new server and stores it in the field.
        server.stop();
        try {
            rows().scrollTo(0, 0);
            drag(500);
            TestServer.await(() -> find(R.id.error_view).isShown(), 5000);
            assertEquals(home.getString(R.string.request_error), text(look.getView(), R.id.text_error));
        } finally {
            server = TestServer.start();
        }
    }

    @Test
    public void fortuneHeaderFollowsTheUserAndItsTapByVip() throws Exception {
        TestServer.login(server);
        open(false);
        // A logged-in new user gets the relative_no_yun panel instead of the fortune panel.
        TestServer.await(() -> find(R.id.relative_no_yun).isShown(), 5000);
        assertFalse(find(R.id.yunshi_linear).isShown());

        String token = TestServer.login(server);
        server.setNewUser(token, false);
        // Each open builds a fresh activity, so with new-user off the header reloads and shows the
        // fortune panel.
        open(false);
        TestServer.await(() -> find(R.id.yunshi_linear).isShown(), 5000);
        assertFalse(find(R.id.relative_no_yun).isShown());
        assertFalse(find(R.id.tip_go_login).isShown());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(look.getView(), R.id.dete_dtr));
        // The lucky number must be one digit from 1 to 9; the first of the five bars is 综合运势, and
        // its label equals its progress value.
        assertTrue(text(look.getView(), R.id.number_text).matches("[1-9]"));
        ViewGroup bars = (ViewGroup) find(R.id.linear_num_pro);
        assertEquals(5, bars.getChildCount());
        View bar = bars.getChildAt(0);
        assertEquals("综合运势", text(bar, R.id.yunshi_name));
        assertEquals(text(bar, R.id.yunshi_number), "" + ((ProgressBar) bar.findViewById(R.id.progress_bar)).getProgress());

        find(R.id.yunshi_linear).performClick();
        // A non-VIP tap opens a dialog whose ok leads to ProductVipActivity; as VIP the tap opens
        // FortuneActivity with the fortune JSON in YUNSHI.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(ProductVipActivity.class.getName(), next());

        server.setVip(token, true);
        open(false);
        TestServer.await(() -> find(R.id.yunshi_linear).isShown(), 5000);
        find(R.id.yunshi_linear).performClick();
        Intent fortune = shadowOf(home).getNextStartedActivity();
        assertEquals(FortuneActivity.class.getName(), fortune.getComponent().getClassName());
        assertTrue(fortune.getStringExtra("YUNSHI").contains("todayobj"));
    }

    @Test
    public void sectionHeaderOpensMoreTypeListingItsQuestions() throws Exception {
        open(true);
        // The section header in row 1 opens MoreTypeActivity with that section's three questions
        // and its name in the title.
        rows().getChildAt(1).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        MoreTypeActivity more = Robolectric.buildActivity(MoreTypeActivity.class, intent).setup().get();
        RecyclerView list = more.findViewById(R.id.more_list);
        assertEquals(3, list.getChildCount());
        assertEquals("爱情", ((WXTitle) more.findViewById(R.id.title)).getView(3).getText().toString());
        list.getChildAt(0).performClick();
        // Logged out, a question goes to login; logged in, the paid second question waits for a
        // server reply, then opens TipPayActivity, and the title's view 1 finishes the screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

        TestServer.login(server);
        list.getChildAt(1).performClick();
        TestServer.await(() -> shadowOf(more).peekNextStartedActivity() != null, 5000);
        assertEquals(TipPayActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        ((WXTitle) more.findViewById(R.id.title)).getView(1).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void questionTapNeedsLoginAndVipForPaidOnes() throws Exception {
        open(true);
        // Logged out, both the free and the paid row go to login.
        rows().getChildAt(2).performClick();
        assertEquals(LoginActivity.class.getName(), next());
        rows().getChildAt(3).performClick();
        assertEquals(LoginActivity.class.getName(), next());

        String token = TestServer.login(server);
        // Logged in, the free row opens QuestionIntroActivity at once, carrying its data as the
        // json extra.
        rows().getChildAt(2).performClick();
        Intent intro = shadowOf(home).getNextStartedActivity();
        assertEquals(QuestionIntroActivity.class.getName(), intro.getComponent().getClassName());
        assertNotNull(intro.getSerializableExtra("json"));

        // The paid row shows a dialog while the server answers, then for a non-VIP opens
        // TipPayActivity and hides the dialog; as VIP the same tap opens the intro.
        rows().getChildAt(3).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestServer.await(() -> shadowOf(home).peekNextStartedActivity() != null, 5000);
        assertEquals(TipPayActivity.class.getName(), next());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        server.setVip(token, true);
        rows().getChildAt(3).performClick();
        TestServer.await(() -> shadowOf(home).peekNextStartedActivity() != null, 5000);
        assertEquals(QuestionIntroActivity.class.getName(), next());
    }

    @Test
    public void fortuneScreenFromExtraOrTodayLuckElseError() throws Exception {
        Intent given = new Intent(RuntimeEnvironment.getApplication(), FortuneActivity.class).putExtra("YUNSHI",
                "{day_colors:'2ECC71',day_num:'7',todayobj:[{type_title:'爱情运势',score:'66',send_date:'1500000000'}]}");
        // With YUNSHI given, the screen renders that JSON without a request: two rows, day number
        // 7, and score 66 shown as 66%.
        FortuneActivity fortune = Robolectric.buildActivity(FortuneActivity.class, given).setup().get();
        RecyclerView list = fortune.findViewById(R.id.yunshi_list);
        assertEquals(2, list.getChildCount());
        assertEquals("7", text(list, R.id.number_text));
        assertEquals("66%", text(list.getChildAt(1), R.id.dete_dtr));

        String token = TestServer.login(server);
        // Without the extra the screen asks the server; a new user gets the error view, otherwise
        // six rows ending with 健康运势.
        FortuneActivity newUser = Robolectric.buildActivity(FortuneActivity.class).setup().get();
        TestServer.await(() -> newUser.findViewById(R.id.error_view).isShown(), 5000);

        server.setNewUser(token, false);
        FortuneActivity asked = Robolectric.buildActivity(FortuneActivity.class).setup().get();
        RecyclerView rows = asked.findViewById(R.id.yunshi_list);
        TestServer.await(() -> rows.getChildCount() == 6, 5000);
        assertEquals("健康运势", text(rows.getChildAt(5), R.id.type_name));
    }
}
