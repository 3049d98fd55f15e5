/*
 * Exercises the asking flow from end to end. It covers the home tab's entry button and status
 * panels, the chat screen with its first-run guide and submit dialogs, the form screen with its
 * saved draft, the history and detail lists, and the tarot draw. Tests run against the local
 * TestServer, setting coin balance and reader delay per account, and step through dialogs with
 * answer, which checks the dialog text before tapping. texts flattens a view tree into one
 * pipe-joined string so list contents can be compared at once. post is a blocking helper, also
 * imported by the purchase tests, for calling the API directly and reading its data object.
 */
package com.caldanix.luca.activity.wenwen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caldanix.luca.HomeActivity;
import com.caldanix.luca.R;
import com.caldanix.luca.TestServer;
import com.caldanix.luca.activity.pay.ProductLubiActivity;
import com.caldanix.luca.activity.wenwen.input.AskFormActivity;
import com.caldanix.luca.activity.wenwen.input.AskHistroyActivity;
import com.caldanix.luca.api.ApiRequests;
import com.caldanix.luca.loginbase.LoginActivity;
import com.ixletro.engine.netcallback.OK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AskTest {

    /**
     * Depth-first: a TextView adds its text plus a trailing pipe and ends that branch, a ViewGroup
     * joins its children in index order, and any other view adds nothing. A row holding texts a
     * and b therefore gives "a|b|", which is why asserts match with pipes; visibility is not
     * checked, so hidden texts are included.
     */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** Clicks the ok (or no) button of the latest dialog, which must show the given text. */
    static void answer(Activity a, int text, boolean ok) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog is already dismissed, so calling answer before the dialog
        // opens or twice for one dialog breaks the test; the text may appear anywhere in the decor
        // view.
        assertTrue(d.isShowing());
        assertTrue(texts(d.getWindow().getDecorView()).contains(a.getString(text)));
        // Buttons are found by the ok_btn and no_btn ids, so only dialogs built with those ids can
        // be answered here.
        d.findViewById(ok ? R.id.ok_btn : R.id.no_btn).performClick();
    }

    @Test
    public void askTabOpensLoginThenChat() throws Exception {
        ApiServer server = TestServer.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_ask).performClick();
        // Settling lets the tab's first load finish before its button is used.
        TestServer.settle(100);
        View button = home.findViewById(R.id.btn_wenwen);
        button.performClick();
        // Logged out, the ask button starts LoginActivity; after login the same button, with the
        // tab not rebuilt, starts AskChatActivity, so login state is read at click time.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        TestServer.login(server);
        button.performClick();
        assertEquals(AskChatActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void askTabShowsLowCoinsAndWaitingPanelsWhileTheyHold() throws Exception {
        ApiServer server = TestServer.start();
        String token = TestServer.login(server);
        // With 0 coins the low-coins panel shows and the waiting panel stays GONE; the 3000 ms
        // reader delay keeps a submitted question pending long enough to see the waiting panel
        // later.
        server.setCoins(token, 0);
        server.setReaderDelay(3000);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        home.findViewById(R.id.tab_ask).performClick();
        View lubi = home.findViewById(R.id.lubibuzu), waiting = home.findViewById(R.id.wenwening);
        TestServer.await(() -> lubi.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, waiting.getVisibility());
        TestServer.settle(300); // the tab's first load and its resume both ask; neither reply may come after the next
        server.setCoins(token, 1);
        // With the balance raised, pause and resume make the tab ask again, which hides the
        // low-coins panel.
        c.pause().resume();
        TestServer.await(() -> lubi.getVisibility() == View.GONE, 5000);

        home.findViewById(R.id.btn_wenwen).performClick();
        // The chat is built from the intent HomeActivity started, so it gets the extras a real
        // launch would.
        AskChatActivity chat = Robolectric.buildActivity(AskChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the guide shows first, not over the dialogs
        ((EditText) chat.findViewById(R.id.input_edit)).setText("Will I pass?");
        chat.findViewById(R.id.send_btn).performClick();
        // Switching to submit mode and confirming the end dialog spends the coin; the input bar
        // going GONE marks the submit as done, after which the finished dialog is confirmed.
        chat.findViewById(R.id.switch_over).performClick();
        chat.findViewById(R.id.send_message_text).performClick();
        answer(chat, R.string.tishi_jieshu, true);
        TestServer.await(() -> chat.findViewById(R.id.buttom_input_layout).getVisibility() == View.GONE, 5000);
        answer(chat, R.string.tip_wenwn_over, true);
        c.pause().resume();
        // On resume the tab shows the waiting panel while the reader delay holds; settle(3000)
        // outlasts that delay, and the next resume hides it again.
        TestServer.await(() -> waiting.getVisibility() == View.VISIBLE, 2000);
        TestServer.settle(3000);
        c.pause().resume();
        TestServer.await(() -> waiting.getVisibility() == View.GONE, 5000);
    }

    @Test
    public void chatListsQuestionsRunsGuideAndSubmitsWithCoins() throws Exception {
        ApiServer server = TestServer.start();
        String token = TestServer.login(server);
        server.setCoins(token, 0);
        AskChatActivity chat = Robolectric.buildActivity(AskChatActivity.class).setup().get();
        RecyclerView list = chat.findViewById(R.id.refresh_chat);
        // With 0 coins the chat opens with two rows, the user name and the balance; send is
        // enabled only while the input holds text.
        TestServer.await(() -> list.getChildCount() == 2, 5000);
        assertTrue(texts(list).contains("tester") && texts(list).contains("0 个鲁币"));
        EditText input = chat.findViewById(R.id.input_edit);
        View send = chat.findViewById(R.id.send_btn);
        assertFalse(send.isEnabled());
        input.setText("Will I pass?");
        assertTrue(send.isEnabled());
        send.performClick();
        // Sending appends the question and a send tip, making four rows, and empties the box so
        // send turns off again.
        assertEquals(4, list.getChildCount());
        assertTrue(texts(list).endsWith("Will I pass?|" + chat.getString(R.string.ask_tip_send) + "|"));
        assertFalse(send.isEnabled());

        // the guide: input box, then the switch; a tap on a step clicks its target
        input.setText("And love?");
        // Idling 500 ms lets the delayed guide open; tapping the first child of each step's
        // content clicks that step's target, so step two flips the switch into submit mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(chat.getString(R.string.wenwen_chat_tip_title_1)));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog step2 = ShadowDialog.getLatestDialog();
        assertTrue(texts(step2.getWindow().getDecorView()).contains(chat.getString(R.string.wenwen_chat_tip_title_2)));
        ((ViewGroup) step2.findViewById(android.R.id.content)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In submit mode the input hides and the submit text shows; the typed question moved into
        // the list as a fifth row without send being pressed.
        assertTrue(((android.widget.CompoundButton) chat.findViewById(R.id.switch_over)).isChecked());
        assertEquals(View.GONE, input.getVisibility());
        TextView submit = chat.findViewById(R.id.send_message_text);
        assertEquals(View.VISIBLE, submit.getVisibility());
        assertEquals(5, list.getChildCount());
        assertTrue(texts(list).endsWith("And love?|"));

        // Back asks for confirmation, and answering no keeps the screen open.
        chat.onBackPressed();
        answer(chat, R.string.tishi, false);
        assertFalse(chat.isFinishing());

        submit.performClick();
        answer(chat, R.string.tishi_jieshu, true);
        // With 0 coins the confirmed submit ends in the low-coins dialog, whose ok opens the coin
        // purchase screen.
        TestServer.await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(chat.getString(R.string.lubi_buzu)), 5000);
        answer(chat, R.string.lubi_buzu, true);
        assertEquals(ProductLubiActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        // With 1 coin the submit goes through: the coin is spent, both questions stay in order,
        // the send tips are dropped, and confirming the finished dialog closes the chat.
        server.setCoins(token, 1);
        submit.performClick();
        answer(chat, R.string.tishi_jieshu, true);
        TestServer.await(() -> chat.findViewById(R.id.buttom_input_layout).getVisibility() == View.GONE, 5000);
        assertEquals(0, server.coins(token));
        String shown = texts(list);
        assertTrue(shown, shown.startsWith("Will I pass?|And love?|") && !shown.contains(chat.getString(R.string.ask_tip_send)));
        answer(chat, R.string.tip_wenwn_over, true);
        assertTrue(chat.isFinishing());

        // the guide shows once; no question → warning; a list over 1000 characters → limit dialog
        AskChatActivity again = Robolectric.buildActivity(AskChatActivity.class).setup().get();
        // A second chat must not show the guide again, so after the same waits the switch can be
        // tapped directly; submitting with no question raises the tip_kong dialog.
        TestServer.settle(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        again.findViewById(R.id.switch_over).performClick();
        again.findViewById(R.id.send_message_text).performClick();
        answer(again, R.string.tip_kong, true);
        again.findViewById(R.id.switch_over).performClick();
        EditText in2 = again.findViewById(R.id.input_edit);
        // 1001 characters is one over the limit: send opens the allowmaxwen dialog and leaves the
        // full text in the box.
        in2.setText(String.join("", Collections.nCopies(1001, "x")));
        again.findViewById(R.id.send_btn).performClick();
        answer(again, R.string.allowmaxwen, true);
        assertEquals(1001, in2.getText().length());
    }

    /**
     * Sends req signed to the API URL and blocks up to 5000 ms until the success callback stores
     * the reply's data object; the one-element array lets the anonymous callback write the result.
     * onError throws AssertionError from the callback.
     */
    public static JSONObject post(JSONObject req) throws Exception {
        JSONObject[] got = {null};
        OK.signedPost(ApiRequests.getApiUrl(), req).execute(new OK.ResultCallback() {
            public void onSuccess(boolean c, JSONObject r) {
                got[0] = r.getJSONObject("data");
            }

            public void onError(JSONObject r, String e) {
                throw new AssertionError(e);
            }
        });
        TestServer.await(() -> got[0] != null, 5000);
        return got[0];
    }

    @Test
    public void formKeepsDraftChecksCoinsThenSendsAndAnimatesToSentState() throws Exception {
        ApiServer server = TestServer.start();
        String token = TestServer.login(server);
        server.setCoins(token, 0);
        ActivityController<AskFormActivity> first = Robolectric.buildActivity(AskFormActivity.class).setup();
        first.get().findViewById(R.id.send_wen).performClick();
        // Sending an empty form only toasts input_tip and opens no dialog.
        assertEquals(first.get().getString(R.string.input_tip), ShadowToast.getTextOfLatestToast());
        ((EditText) first.get().findViewById(R.id.input_wenwen)).setText("Where next?");
        first.pause().stop().destroy();
        // A fresh activity restores the draft typed before the first one was destroyed.
        AskFormActivity form = Robolectric.buildActivity(AskFormActivity.class).setup().get();
        EditText input = form.findViewById(R.id.input_wenwen);
        assertEquals("Where next?", input.getText().toString());

        form.findViewById(R.id.send_wen).performClick();
        answer(form, R.string.tishi_jieshu, true);
        // With 0 coins the confirmed send ends in the low-coins dialog, whose ok opens the coin
        // purchase screen.
        TestServer.await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(form.getString(R.string.lubi_buzu)), 5000);
        answer(form, R.string.lubi_buzu, true);
        assertEquals(ProductLubiActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        server.setCoins(token, 1);
        form.findViewById(R.id.send_wen).performClick();
        answer(form, R.string.tishi_jieshu, true);
        RecyclerView list = form.findViewById(R.id.chat_detail);
        // After sending, the list holds the user's question and a pending reply; settling 200 ms
        // more confirms that it stays at two rows, while the coin is spent and the input cleared.
        TestServer.await(() -> list.getChildCount() == 2, 5000);
        TestServer.settle(200);
        assertEquals(2, list.getChildCount());
        assertEquals(0, server.coins(token));
        assertEquals("", input.getText().toString());
        assertTrue(texts(list).startsWith(form.getString(R.string.my) + "|Where next?|"));
        assertTrue(texts(list.getChildAt(1)).startsWith(form.getString(R.string.luca_ask_zbs)));
        // After two seconds the progress bar stands at 66, the form's scroll view has given way to
        // the list, and the title reads question_been.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(66, ((ProgressBar) form.findViewById(R.id.start_pro)).getProgress());
        assertEquals(View.GONE, form.findViewById(R.id.scroll_view).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(form.getString(R.string.question_been), ((TextView) form.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void historyShowsAnAskReversedAndDetailInOrder() throws Exception {
        ApiServer server = TestServer.start();
        // Zero reader delay lets the reply be produced during the 300 ms settle; the message count
        // read back lets both screens be compared by row count.
        server.setCoins(TestServer.login(server), 1);
        server.setReaderDelay(0);
        // Creates the ask directly with one question and five cards; wenwen_id from the reply
        // names it for the lookups below.
        int id = post(ApiRequests.getInstance().submitAsk(JSON.parseObject(
                "{msglist:[{type:1,msg:'q'}],taluo:[{taluo_id:1},{taluo_id:2},{taluo_id:3},{taluo_id:4},{taluo_id:5}]}"))).getIntValue("wenwen_id");
        TestServer.settle(300);
        int rows = post(ApiRequests.getInstance().messageList(JSON.parseObject("{wenwen_id:" + id + "}"))).getJSONArray("msglist").size();

        // The ID extra selects the ask; ISOK true marks it finished, which shows progress 100 and
        // ask_over, while the same intent without ISOK shows 66.
        Intent i = new Intent().putExtra("ID", id);
        AskDetailActivity detail = Robolectric.buildActivity(AskDetailActivity.class, i).setup().get();
        RecyclerView d = detail.findViewById(R.id.refresh_chat);
        TestServer.await(() -> d.getChildCount() == rows, 5000);
        AskHistroyActivity done = Robolectric.buildActivity(AskHistroyActivity.class, new Intent(i).putExtra("ISOK", true)).setup().get();
        RecyclerView h = done.findViewById(R.id.chat_detail);
        TestServer.await(() -> h.getChildCount() == rows, 5000);
        // The detail list shows messages oldest first and the finished history shows them
        // reversed, so the question comes first in one and last in the other.
        assertTrue(texts(d.getChildAt(0)).contains("q|"));
        assertTrue(texts(h.getChildAt(rows - 1)).endsWith("q|"));
        String last = texts(d.getChildAt(rows - 1));
        // Only the last 20 characters of the detail's final row are matched against the history's
        // first row; that row must hold at least 20 characters or substring throws.
        assertTrue(last, texts(h.getChildAt(0)).endsWith(last.substring(last.length() - 20)));
        assertEquals(100, ((ProgressBar) done.findViewById(R.id.start_pro)).getProgress());
        assertEquals(done.getString(R.string.ask_over), ((TextView) done.findViewById(R.id.title_text)).getText().toString());
        AskHistroyActivity open = Robolectric.buildActivity(AskHistroyActivity.class, i).setup().get();
        assertEquals(66, ((ProgressBar) open.findViewById(R.id.start_pro)).getProgress());
    }

    @Test
    public void tarotDrawIsFiveDistinctCardsOfSeventyEightUpOrReversed() {
        // Over 200 draws, every card must have an id from 1 to 78, no repeats within a draw
        // (HashSet.add returns false on a duplicate), exactly five per draw, and is_up 0 or 1;
        // both orientations must turn up across all draws.
        Set<Integer> orientations = new HashSet<>();
        for (int n = 0; n < 200; n++) {
            List<TaluoBean> cards = TaluoDrawer.shuffleAndDraw();
            Set<Integer> ids = new HashSet<>();
            for (TaluoBean c : cards) {
                assertTrue(c.getTaluo_id() >= 1 && c.getTaluo_id() <= 78 && ids.add(c.getTaluo_id()));
                assertTrue(c.getIs_up() == 0 || c.getIs_up() == 1);
                orientations.add(c.getIs_up());
            }
            assertEquals(5, ids.size());
        }
        assertEquals(2, orientations.size());
    }
}
