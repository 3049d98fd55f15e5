/*
 * Checks the app's small building blocks one by one under Robolectric, with no server: the two
 * preference stores, the crypto helpers, toasts, the dialogs, the custom progress bar, the
 * particle view, the expanding grid, the two looping pager adapters, the chat rows, the audio
 * level recorder and the random picker. Timed behaviour is driven by advancing the paused main
 * looper through idle(), while real worker threads are observed with sleeps and reflection. Each
 * test builds its own host activity, which serves as the context and the parent for the views.
 */
package com.caldanix.luca;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.view.View.MeasureSpec;
import android.widget.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.caldanix.luca.activity.look.JsonArrayPicker;
import com.caldanix.luca.adapter.*;
import com.caldanix.luca.utils.AudioRecorder;
import com.caldanix.luca.view.*;
import com.caldanix.luca.view.particle.ParticleView;
import com.facebook.share.widget.*;
import com.ixletro.engine.util.*;
import com.ixletro.engine.util.crypto.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /**
     * JUnit makes a new instance for every test, so each test gets a fresh, resumed, empty
     * activity.
     */
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Moves the paused main looper's clock forward by ms, running every task posted for that span,
     * so delays such as the pager timer fire with no real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void prefsCryptoAndToasts() {
        // Each pair is a value and a default of the same type. The value is stored under "k" plus
        // itself (3 goes to "k3") and must come back from both stores instead of the default.
        Object[][] values = {{"s", ""}, {3, 0}, {true, false}, {1.5f, 0f}, {7L, 0L}};
        for (Object[] v : values) {
            SettingPrefs.putSetting("k" + v[0], v[0]);
            DataPrefs.putData("k" + v[0], v[0]);
            assertEquals(v[0], SettingPrefs.getSetting("k" + v[0], v[1]));
            assertEquals(v[0], DataPrefs.getData("k" + v[0], v[1]));
        }
        // Values that are not primitives come back as strings: the StringBuilder as its text, and
        // the map as JSON holding a=1.
        SettingPrefs.putSetting("o", new StringBuilder("sb"));
        DataPrefs.putData("o", Collections.singletonMap("a", 1));
        assertEquals("sb", SettingPrefs.getSetting("o", ""));
        assertEquals(1, JSON.parseObject((String) DataPrefs.getData("o", "")).getIntValue("a"));
        // With a default of plain Object type, the stored string is not returned; the test expects
        // null.
        assertNull(DataPrefs.getData("o", new Object()));
        SettingPrefs.removeSetting("o");
        DataPrefs.removeData("o");
        assertFalse(SettingPrefs.containsSetting("o") || DataPrefs.containsData("o"));
        assertTrue(SettingPrefs.containsSetting("k3") && DataPrefs.containsData("k3"));
        SettingPrefs.clearSettings();
        assertTrue(SettingPrefs.getAllSettings().isEmpty());
        // Clearing settings leaves the data store alone. It still holds the five "k" keys from the
        // loop, because "o" was removed.
        assertEquals(5, DataPrefs.getAllData().size());
        DataPrefs.clearData();
        assertTrue(DataPrefs.getAllData().isEmpty());

        // AES with the app's key and IV; MD5 as the request sign uses it
        String text = "{\"action\":\"问问\"}";
        String cipher = CryptoUtils.encrypt(text);
        assertEquals(text, CryptoUtils.decrypt(cipher));
        // Decrypting with a different key yields an empty string instead of throwing.
        assertEquals("", CryptoUtils.decryptWithKey(cipher, "0123456789abcdef"));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", CryptoUtils.md5Hex("123456"));
        assertEquals("49ba59abbe56e057", CryptoUtils.md5Half("123456"));

        ToastUtils.showToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // A blank message and a toast shown while ToastUtils.enabled is false add no toast, so
        // only the first one counts in the total of 1.
        ToastUtils.showMessage(" ");
        ToastUtils.enabled = false;
        try {
            ToastUtils.showToastWithDuration("off", 1);
        } finally {
            ToastUtils.enabled = true;
        }
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void messageDialogAndShareDialog() {
        int[] clicks = new int[2];
        MessageDialog dialog = MessageDialog.create(act).setDialogTitle("标题").setMessage("内容")
                .setOkButton("好", () -> clicks[0]++).setNoButton("不", () -> clicks[1]++);
        dialog.show();
        assertEquals("标题", text(dialog.getWindow().getDecorView(), R.id.title));
        TextView no = dialog.findViewById(R.id.no_btn);
        TextView ok = dialog.findViewById(R.id.ok_btn);
        // The no button runs its own listener once and dismisses the dialog; the ok listener is
        // not touched.
        no.performClick();
        assertFalse(dialog.isShowing());
        assertArrayEquals(new int[]{0, 1}, clicks);

        // again: one button, no title, no listener
        dialog.setDialogTitle(" ").setNoButton(null, null).setOkButton("知道了", null).show();
        assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, no.getVisibility());
        // With only one button left, the ok button switches to the single-button background.
        assertEquals(R.drawable.dialog_buttom_bg_only, shadowOf(ok.getBackground()).getCreatedFromResId());
        ok.performClick();
        assertFalse(dialog.isShowing());

        ShareDialog2 share = ShareDialog2.create(act);
        share.show();
        // The share dialog sits at the bottom of its window.
        assertEquals(Gravity.BOTTOM, share.getWindow().getAttributes().gravity);
        assertTrue(share.findViewById(R.id.share_btn) instanceof ShareButton);
        assertTrue(share.findViewById(R.id.send_btn) instanceof SendButton);
    }

    @Test
    public void progressBarParticlesAndGrid() throws Exception {
        act.setContentView(R.layout.activity_count);
        FlikerProgressBar bar = act.findViewById(R.id.count_progress);
        bar.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
        // The bar's height is 35dp turned into pixels, however much height the AT_MOST spec
        // offers.
        assertEquals((int) (35 * act.getResources().getDisplayMetrics().density), bar.getMeasuredHeight());
        bar.setProgress(40);
        bar.draw(new Canvas());
        // resumed while the stopped worker is still leaving its sleep (held at its stack trace):
        // the new worker keeps running
        synchronized (System.err) {
            bar.toggleStop();
            bar.setProgress(60);
            assertTrue(bar.isStopped());
            // The 50 ms give the interrupted worker time to reach its blocked stack-trace print,
            // so the second toggle happens while that worker is still alive.
            Thread.sleep(50);
            bar.toggleStop();
        }
        // The worker field is read again after the toggles, so this is the thread started by the
        // second toggle.
        Thread worker = worker(bar);
        Thread.sleep(100);
        assertTrue(worker.isAlive());
        // 150 is clamped to 100. Reaching 100 marks the bar finished and stopped, and toggling a
        // finished bar leaves it stopped.
        bar.setProgress(150);
        assertTrue(bar.isFinished() && bar.isStopped());
        assertEquals(100f, bar.getProgress(), 0f);
        bar.toggleStop();
        assertTrue(bar.isStopped());
        // reset clears finished, stopped and the progress together.
        bar.reset();
        assertFalse(bar.isFinished() || bar.isStopped());
        assertEquals(0f, bar.getProgress(), 0f);
        // taken off the window, its worker ends
        worker = worker(bar);
        ((ViewGroup) bar.getParent()).removeView(bar);
        // The join is bounded to one second so that a worker which never ends fails the next
        // assertion instead of hanging the test.
        worker.join(1000);
        assertFalse(worker.isAlive());
        bar.setStop(true);
        // finished before it is measured, then measured with an unspecified height, as in a list
        FlikerProgressBar fresh = new FlikerProgressBar(act);
        fresh.setProgress(100);
        fresh.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertTrue(fresh.isFinished());
        // Both measures come out at the same 35dp height, whether the height spec is AT_MOST or
        // UNSPECIFIED and whether or not the bar finished first.
        assertEquals(bar.getMeasuredHeight(), fresh.getMeasuredHeight());

        ParticleView particles = act.findViewById(R.id.particle_view);
        particles.layout(0, 0, 200, 300);
        particles.draw(new Canvas());
        // The invalidation flag is cleared after the first draw, so a flag seen after 50 ms of
        // looper time can only come from a redraw the view scheduled itself.
        shadowOf(particles).clearWasInvalidated();
        idle(50);
        assertTrue(shadowOf(particles).wasInvalidated());

        // ten cells in two columns: full height, though offered 50px
        GridView grid = new ExpandedGridView(act);
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<>(act, R.layout.adapter_chat_tip, R.id.tip_message, "0123456789".split("")));
        // Ten labels in two columns make five rows, so the measured height exceeds 100px even
        // though the spec offers at most 50.
        grid.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(50, MeasureSpec.AT_MOST));
        assertTrue(grid.getMeasuredHeight() > 100);
    }

    @Test
    public void pagerAdaptersAndChatRows() {
        ViewPager pager = new ViewPager(act);
        pager.layout(0, 0, 300, 100);
        List<String> items = new ArrayList<>(Arrays.asList("A", "B", "C"));
        AutoScrollPagerAdapter<String> auto = new AutoScrollPagerAdapter<>(pager, items, position -> {
            TextView page = new TextView(act);
            page.setText(items.get(position));
            return page;
        });
        auto.notifyDataSetChanged();
        auto.notifyDataSetChanged();
        // The adapter pads the list in place, copying the last item to the front and the first to
        // the end. The second notifyDataSetChanged does not pad it again.
        assertEquals(Arrays.asList("C", "A", "B", "C", "A"), items);
        idle(5000);
        // Each 5 s of looper time is one timer tick: the pager is on page 1 after the first tick
        // and on page 2 after the second.
        assertEquals(1, pager.getCurrentItem());
        idle(5000);
        assertEquals(2, pager.getCurrentItem());
        // a drag holds the timer back until the page settles
        pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 50, 0));
        pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, 50, 0));
        idle(5000);
        assertEquals(2, pager.getCurrentItem());
        pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 50, 0));
        idle(5000);
        assertEquals(3, pager.getCurrentItem());
        // 500 ms is the delay this adapter waits before jumping from the copy at the end back to
        // the real first page.
        wrapsAround(pager, 500);
        // the timer stops while the pager is off the window, and goes on when it is back
        act.setContentView(pager);
        // Replacing the content view takes the pager off the window. Attaching it first is needed,
        // so that a detach actually happens.
        act.setContentView(new View(act));
        idle(5000);
        idle(5000);
        assertEquals(3, pager.getCurrentItem());
        act.setContentView(pager);
        idle(5000);
        idle(5000);
        // Back on the window, the first tick moves 3 to 4, the copy of A. The wrap-around then
        // lands it on 1 before the second tick.
        assertEquals(1, pager.getCurrentItem());

        List<String> loop = new ArrayList<>(Arrays.asList("A", "B", "C"));
        ViewPager pager2 = new ViewPager(act);
        // Given the pager and the list, this adapter pads the list in place the same way, to
        // C,A,B,C,A, and reports all five pages.
        PagerLoopAdapter<String> adapter = new PagerLoopAdapter<>(pager2, loop, act);
        pager2.setAdapter(adapter);
        assertEquals(Arrays.asList("C", "A", "B", "C", "A"), loop);
        assertEquals(5, adapter.getCount());
        assertEquals(2, pager2.getChildCount());
        // This adapter waits 600 ms before wrapping from the copy at the end.
        wrapsAround(pager2, 600);

        JSONArray messages = JSON.parseArray("[{\"send_from\":-1,\"msg_content\":\"tip\"},{\"msg_content\":\"you\"},"
                + "{\"send_from\":1,\"msg_content\":\"me\"},{\"send_from\":2,\"msg_content\":\"x\"}]");
        ChatListAdapter chat = new ChatListAdapter(act, messages);
        // In these rows, send_from -1 gives a tip row and send_from 1 puts the content first. A
        // missing send_from puts the image first, and send_from 2 gives a view that is not a
        // ViewGroup.
        assertEquals("tip", text(chat.getView(0, null, null), R.id.tip_message));
        ViewGroup you = (ViewGroup) chat.getView(1, null, null);
        ViewGroup me = (ViewGroup) chat.getView(2, null, null);
        assertEquals(R.id.chat_image, you.getChildAt(0).getId());
        assertEquals(R.id.chat_content, me.getChildAt(0).getId());
        assertEquals("you", text(you, R.id.chat_content));
        assertFalse(chat.getView(3, null, null) instanceof ViewGroup);
    }

    /**
     * Reads the bar's private worker field by reflection. Every call returns the thread stored at
     * that moment, so a call made after a restart sees the new thread.
     */
    private static Thread worker(FlikerProgressBar bar) throws Exception {
        java.lang.reflect.Field field = FlikerProgressBar.class.getDeclaredField("worker");
        field.setAccessible(true);
        return (Thread) field.get(bar);
    }

    /**
     * Reads the text of the TextView with that id under v; it is cast without a check.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** 4, the first's copy, goes to 1 after the delay; 0, the last's copy, to 3 at once. */
    private static void wrapsAround(ViewPager pager, long delay) {
        // Each check is split around the delay: 50 ms before it the page has not moved, and after
        // the last 50 ms it has.
        pager.setCurrentItem(4);
        idle(delay - 50);
        assertEquals(4, pager.getCurrentItem());
        idle(50);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void recorderLevelsAndPicker() throws Exception {
        // Every read fills the buffer with the constant 1000, so each level the recorder reports
        // should be the same.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                Arrays.fill(buffer, offset, offset + size, (short) 1000);
                return size;
            }
        });
        List<Double> levels = Collections.synchronizedList(new ArrayList<>());
        Set<Thread> workers = Collections.synchronizedSet(new HashSet<>());
        AudioRecorder recorder = new AudioRecorder(db -> {
            levels.add(db);
            workers.add(Thread.currentThread());
        });
        try {
            recorder.start();
            // A second start while running is expected not to add another reader; the upper bound
            // of 7 levels in 550 ms would catch a doubled rate.
            recorder.start();
            Thread.sleep(550);
            recorder.stop();
            Thread.sleep(150);
            int count = levels.size();
            assertTrue(count >= 4 && count <= 7);
            // 60.0 is 20·log10(1000) for the constant samples.
            assertEquals(60.0, levels.get(0), 0.001);
            // 150 ms after stop the count is frozen, and the following 250 ms must add no levels.
            Thread.sleep(250);
            assertEquals(count, levels.size());
            // stopped and at once started again: only the new worker goes on
            recorder.start();
            Thread.sleep(50);
            recorder.stop();
            recorder.start();
            Thread.sleep(150);
            // The set is cleared once the stopped worker has had 150 ms to end, so it collects
            // only the threads calling back in the last 250 ms. Exactly one must remain.
            workers.clear();
            Thread.sleep(250);
            assertEquals(1, workers.size());
        } finally {
            // Stopped again in finally, and the source is cleared, so that no reader thread or
            // fake source outlives a failed assertion.
            recorder.stop();
            ShadowAudioRecord.clearSource();
        }

        JSONArray answers = JSON.parseArray("[{\"id\":0},{\"id\":1},{\"id\":2}]");
        Set<Integer> picked = new HashSet<>();
        // A hundred draws from three items miss one of them with a probability of about
        // 3·(2/3)^100, so all three ids are expected.
        for (int i = 0; i < 100; i++) {
            picked.add(JsonArrayPicker.pickRandom(answers).getIntValue("id"));
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), picked);
    }
}
