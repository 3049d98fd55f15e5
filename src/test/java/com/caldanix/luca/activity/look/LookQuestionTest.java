/*
 * Follows the 看看 flow through the app's screens against the server replacement: the question
 * intro, the pay tip, the microphone permission dialogs, counting, the answer and the history
 * lists. Small helpers read texts, pop the next started intent, click buttons in the latest dialog
 * and send signed requests. Each step waits on the looper until the server's reply shows up in a
 * view.
 */
package com.caldanix.luca.activity.look;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caldanix.luca.R;
import com.caldanix.luca.TestServer;
import com.caldanix.luca.activity.mine.HistoryActivity;
import com.caldanix.luca.activity.mine.HistoryDetailActivity;
import com.caldanix.luca.activity.pay.ProductVipActivity;
import com.caldanix.luca.activity.wenwen.AskDetailActivity;
import com.caldanix.luca.api.ApiRequests;
import com.caldanix.luca.view.FlikerProgressBar;
import com.ixletro.engine.netcallback.OK;
import com.ixletro.engine.util.SettingPrefs;
import com.ixletro.engine.viewdao.pullload.SwipeToLoadLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import apiserver.ApiServer;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LookQuestionTest {

    static String text(Object v, int id) {
        // The view is looked up in an Activity or else in a Dialog; any other type fails the cast.
        return ((TextView) (v instanceof Activity ? ((Activity) v).findViewById(id) : ((Dialog) v).findViewById(id))).getText().toString();
    }

    static Intent next(Activity a, Class<?> c) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // launch in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Clicks a button in the newest dialog and returns that dialog, so its message can still be
     * read after it is dismissed.
     */
    static Dialog click(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        return d;
    }

    /** The intro of a question as the 看看 list opens it, with its texts loaded. */
    static ActivityController<QuestionIntroActivity> intro(int id) throws Exception {
        JSONObject q = new JSONObject();
        q.put("question_id", id);
        ActivityController<QuestionIntroActivity> c = Robolectric.buildActivity(QuestionIntroActivity.class,
                new Intent(getApplication(), QuestionIntroActivity.class).putExtra("json", q)).setup();
        // A non-empty question type is the sign that the intro's request came back and filled the
        // texts.
        TestServer.await(() -> text(c.get(), R.id.question_type).length() > 0, 5000);
        return c;
    }

    static void call(JSONObject req) throws Exception {
        boolean[] done = {false};
        // The onError callback throws, so any server error surfaces as a failure; await waits up
        // to 5 s for onSuccess.
        OK.signedPost(ApiRequests.getApiUrl(), req).execute(new OK.ResultCallback() {
            public void onSuccess(boolean c, JSONObject r) {
                done[0] = true;
            }

            public void onError(JSONObject r, String e) {
                throw new AssertionError(e);
            }
        });
        TestServer.await(() -> done[0], 5000);
    }

    @Test
    public void introFillsTextsOnEveryResumeAndItsButtonOpensPayTipOrCounting() throws Exception {
        ApiServer s = TestServer.start();
        String token = TestServer.login(s);
        ActivityController<QuestionIntroActivity> c = intro(102);
        QuestionIntroActivity a = c.get();
        assertEquals("爱情问答", text(a, R.id.question_type));
        assertEquals("我们会在一起吗？", text(a, R.id.question_name));
        assertEquals("正在交往或暧昧中", text(a, R.id.shihe_text));
        assertEquals("已经决定放手", text(a, R.id.buyi_text));
        assertEquals("想着你们相处最开心的一刻", text(a, R.id.tip_wenzi));
        // The user is not VIP yet, so the button opens the pay tip, whose upgrade button leads to
        // the product page.
        a.findViewById(R.id.btn_kankan).performClick();
        TipPayActivity tip = Robolectric.buildActivity(TipPayActivity.class, next(a, TipPayActivity.class)).setup().get();
        tip.findViewById(R.id.btn_shengji).performClick();
        next(tip, ProductVipActivity.class);

        s.setVip(token, true);
        ((TextView) a.findViewById(R.id.question_type)).setText("");
        c.pause().resume();
        TestServer.await(() -> text(a, R.id.question_type).length() > 0, 5000);
        shadowOf(getApplication()).grantPermissions(RECORD_AUDIO);
        a.findViewById(R.id.btn_kankan).performClick();
        JSONObject detail = (JSONObject) next(a, CountActivity.class).getSerializableExtra("json");
        // With VIP and the mic granted, the button goes straight to counting, carrying the
        // question detail with its five answers.
        assertEquals(5, detail.getJSONArray("answers").size());
    }

    @Test
    public void micPermissionFlowGoesThroughRationaleDeniedAndNeverAskAgainDialogs() throws Exception {
        TestServer.login(TestServer.start());
        QuestionIntroActivity a = intro(101).get();
        View button = a.findViewById(R.id.btn_kankan);
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        button.performClick();
        assertEquals(a.getString(R.string.audio_request), text(click(R.id.ok_btn), R.id.message));
        assertEquals(RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED.
        a.onRequestPermissionsResult(0, new String[]{RECORD_AUDIO}, new int[]{-1});
        // The rationale's ok requests the permission; a denial then shows the error dialog.
        assertEquals(a.getString(R.string.permission_request_error), text(click(R.id.ok_btn), R.id.message));
        // retry shows the rationale again; its cancel leads to the denied dialog, whose continue counts
        assertEquals(a.getString(R.string.audio_request), text(click(R.id.no_btn), R.id.message));
        // The denied dialog's no button continues into counting without the mic.
        click(R.id.no_btn);
        Intent count = next(a, CountActivity.class);

        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, false);
        button.performClick();
        a.onRequestPermissionsResult(0, new String[]{RECORD_AUDIO}, new int[]{-1});
        // With no rationale to show, a denial means never ask again. That dialog's ok opens this
        // package's details page in the system settings.
        assertEquals(a.getString(R.string.permission_request_ask_error), text(click(R.id.ok_btn), R.id.message));
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.caldanix.luca", settings.getDataString());

        shadowOf(getApplication()).grantPermissions(RECORD_AUDIO);
        button.performClick();
        next(a, CountActivity.class);

        // without the mic (the continue path) counting goes at a steady pace
        shadowOf(getApplication()).denyPermissions(RECORD_AUDIO);
        CountActivity ca = Robolectric.buildActivity(CountActivity.class, count).setup().get();
        // With the permission denied, counting runs on the looper alone; six seconds are enough
        // for it to finish and open the answer, saved (is_save 1).
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, next(ca, AnswersActivity.class).getIntExtra("is_save", 0));
    }

    @Test
    public void countingByMicLevelOpensAnAnswerThatIsSavedToTheSeenHistory() throws Exception {
        TestServer.login(TestServer.start());
        QuestionIntroActivity a = intro(101).get();
        a.findViewById(R.id.btn_kankan).performClick();
        assertEquals(RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // The first click has no permission yet, so it only requests one; the grant result (0,
        // PERMISSION_GRANTED) is what starts counting.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(getApplication()).grantPermissions(RECORD_AUDIO);
        a.onRequestPermissionsResult(0, new String[]{RECORD_AUDIO}, new int[]{0});
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] b, int off, int n, boolean block) {
                // Loud constant samples make the mic level drive the progress, which must rise
                // within 3 s and finish within 8 s.
                Arrays.fill(b, off, off + n, (short) 20000);
                return n;
            }
        });
        CountActivity c = Robolectric.buildActivity(CountActivity.class, next(a, CountActivity.class)).setup().get();
        FlikerProgressBar bar = c.findViewById(R.id.count_progress);
        TestServer.await(() -> bar.getProgress() > 0, 3000);
        TestServer.await(c::isFinishing, 8000);
        Intent i = next(c, AnswersActivity.class);
        assertEquals(1, i.getIntExtra("is_save", 0));
        JSONObject answer = JSON.parseObject(i.getStringExtra("json"));

        AnswersActivity ans = Robolectric.buildActivity(AnswersActivity.class, i).setup().get();
        assertEquals("爱情问答", text(ans, R.id.title_type));
        assertEquals("他/她喜欢我吗？", text(ans, R.id.question_content));
        assertEquals(answer.getString("answers_content"), text(ans, R.id.jieguo));

        HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ViewGroup list = h.findViewById(R.id.swipe_target);
        // The answer shown by counting was saved, so the history of seen answers holds exactly
        // that one entry.
        TestServer.await(() -> list.getChildCount() == 1, 5000);
        assertEquals("我心里的那个人，也喜欢我吗？", text(h, R.id.kankan_name));
        assertEquals("暗恋", text(h, R.id.xiaofenlei));
        list.getChildAt(0).performClick();
        Intent seen = next(h, AnswersActivity.class);
        // Opened from the history, the answer is not saved again (is_save 0) but shows the same
        // content.
        assertEquals(0, seen.getIntExtra("is_save", 1));
        assertEquals(answer.getString("answers_content"), JSON.parseObject(seen.getStringExtra("json")).getString("answers_content"));
    }

    @Test
    public void historyPagesSeenAnswersAndListsAsksWithStatusIconsAndRedDot() throws Exception {
        ApiServer s = TestServer.start();
        String token = TestServer.login(s);
        // Two coins pay for the asks. The 60 s reader delay keeps the first ask unanswered for the
        // whole test.
        s.setCoins(token, 2);
        s.setReaderDelay(60000);
        ApiRequests r = ApiRequests.getInstance();
        JSONObject ask = JSON.parseObject("{msglist:[{type:1,msg:'q'}],taluo:[{taluo_id:1},{taluo_id:2},{taluo_id:3},{taluo_id:4},{taluo_id:5}]}");
        call(r.submitAsk(ask));
        // Eleven saved answers are one more than the first page of 10, so a load-more is needed
        // for the last one.
        for (int i = 0; i < 11; i++) {
            call(r.saveAnswer(JSON.parseObject("{question_id:201,answer_id:20101}")));
        }
        SettingPrefs.putSetting("NEWMESSGE", true);
        ActivityController<HistoryActivity> c = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity h = c.get();
        View dot = h.findViewById(R.id.tip_message);
        // The stored flag shows the red dot when the history opens.
        assertEquals(View.VISIBLE, dot.getVisibility());
        ViewGroup list = h.findViewById(R.id.swipe_target);
        SwipeToLoadLayout swipe = h.findViewById(R.id.refresh_layout);
        TestServer.await(() -> list.getChildCount() == 10, 5000);
        TestServer.settle(500); // onResume's delayed refresh lands first
        swipe.setLoadingMore(true);
        TestServer.await(() -> list.getChildCount() == 11, 5000);
        // Load-more is turned off once a page comes back with fewer items than a full one.
        assertFalse(swipe.isLoadMoreEnabled());

        h.findViewById(R.id.ask_radio).performClick();
        TestServer.await(() -> list.getChildCount() == 1, 5000);
        // Opening the asks list clears the red dot.
        assertEquals(View.GONE, dot.getVisibility());
        s.setReaderDelay(0);
        // Submitted with no delay, this ask gets answered at once.
        call(r.submitAsk(ask));
        s.setReaderDelay(2000);
        TestServer.settle(300);
        c.pause().resume();
        TestServer.await(() -> list.getChildCount() == 2, 5000);
        // The answered ask shows R.mipmap.daan; the ask still inside its 60 s delay shows
        // R.mipmap.logding. The answer also brings the red dot back.
        assertEquals(R.mipmap.daan, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.image_zhuangt)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.logding, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.image_zhuangt)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, dot.getVisibility());
        list.getChildAt(0).performClick();
        // Tapping an answered ask opens its detail with ISOK true.
        assertTrue(next(h, AskDetailActivity.class).getBooleanExtra("ISOK", false));
    }

    @Test
    public void historyDetailShowsTheJsonExtra() {
        // The detail screen only shows this extra and sends no request, so no server is started.
        JSONObject j = JSON.parseObject("{type_name:'T',question_name:'Q',answers_content:'A'}");
        HistoryDetailActivity d = Robolectric.buildActivity(HistoryDetailActivity.class,
                new Intent(getApplication(), HistoryDetailActivity.class).putExtra("json", j)).setup().get();
        assertEquals("T", text(d, R.id.title_type));
        assertEquals("Q", text(d, R.id.question_content));
        assertEquals("A", text(d, R.id.jieguo));
    }
}
