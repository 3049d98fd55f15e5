/*
 * Turns microphone loudness into progress and, when the bar fills, picks a random answer from the
 * question detail and opens the answer screen with is_save set to 1. onResume starts counting, and
 * onPause and onDestroy stop it. With RECORD_AUDIO granted, an AudioRecorder reports volume on its
 * own thread and each reading is posted to the main thread; otherwise steadyTick feeds a fixed 60
 * dB every 100 ms. Every reading goes through onLevel, which ignores anything at or below 40 dB.
 * The done flag keeps counting from starting again once the answer has been opened.
 */
package com.caldanix.luca.activity.look;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.util.ToastUtils;
import com.ixletro.engine.util.ViewUtils;
import com.caldanix.luca.R;
import com.caldanix.luca.utils.AudioRecorder;
import com.caldanix.luca.view.FlikerProgressBar;

/**
 * 计数页：对着麦克风说话，声音越大进度走得越快；进度满后从问题详情的 answers 里随机取一个答案，
 * 打开答案页并保存到看过的历史。
 * “json” 是 QuestionIntroActivity 传来的 lookDetail 数据。
 */
public class CountActivity extends BaseActivity {

    /** 低于这个分贝值不计数 */
    private static final double QUIET_DB = 40;
    /** 每 10 分贝（高出 QUIET_DB 的部分）每次读数前进 1 */
    private static final double DB_PER_STEP = 10;
    /** 没有录音权限时按普通说话声（60 分贝）匀速计数 */
    private static final double NO_MIC_DB = 60;
    /** AudioRecorder 约 100 ms 报一次 */
    private static final long TICK_MS = 100;
    /**
     * This is the progress value at which the bar is full and an answer is chosen.
     */
    private static final float FULL = 100;

    private JSONObject detailData;
    private FlikerProgressBar progressBar;
    private AudioRecorder recorder;
    /**
     * The main-looper handler keeps both the fallback ticks and the recorder readings on the UI
     * thread, the only thread that touches progress and the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float progress;
    private boolean counting;
    private boolean done;

    /** 没有录音权限时代替麦克风的定时读数 */
    private final Runnable steadyTick = new Runnable() {
        @Override
        public void run() {
            // The tick stops rescheduling itself once counting is cleared. At 60 dB each tick adds
            // (60-40)/10 = 2, so 50 ticks, about 5 seconds, fill the bar.
            if (counting) {
                onLevel(NO_MIC_DB);
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    @Override
    public void initViews() {
        setContentView(R.layout.activity_count);
        // 计数不需要网络
        setNetworkCheck(false);
        detailData = (JSONObject) JSON.toJSON(getIntent().getSerializableExtra("json"));
        if (detailData != null && detailData.containsKey("type_name")) {
            setTitleText(detailData.getString("type_name"));
        }
        progressBar = ViewUtils.findViewInActivity(this, R.id.count_progress);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        startCounting();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCounting();
    }

    @Override
    protected void onDestroy() {
        stopCounting();
        super.onDestroy();
    }

    private void startCounting() {
        // This guards against a second start on repeated resumes and against any restart after the
        // answer has been opened.
        if (done || counting) {
            return;
        }
        counting = true;
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // 每次新建一个录音器：旧的线程在 stop 之后还会跑完当前一轮
            final AudioRecorder[] holder = new AudioRecorder[1];
            // The one-element holder lets the listener compare against its own recorder, because
            // the anonymous class cannot refer to the variable being assigned.
            holder[0] = new AudioRecorder(new AudioRecorder.VolumeListener() {
                @Override
                public void onVolumeChanged(final double volume) {
                    // 在录音线程里回调，切回主线程
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // After stopCounting sets recorder to null, or a new start replaces
                            // it, this check fails and a late reading from the old recorder is
                            // discarded.
                            if (recorder == holder[0]) {
                                onLevel(volume);
                            }
                        }
                    });
                }
            });
            recorder = holder[0];
            recorder.start();
        } else {
            // 没有录音权限：介绍页的按钮不请求权限就打开这里，拒绝后选“继续使用”也会来这里
            handler.postDelayed(steadyTick, TICK_MS);
        }
    }

    private void stopCounting() {
        // Counting is cleared first, so any reading already posted to the handler returns early in
        // onLevel.
        counting = false;
        handler.removeCallbacks(steadyTick);
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
    }

    /**
     * 一次分贝读数：高出 QUIET_DB 的部分推动进度，满了就出答案
     */
    private void onLevel(double db) {
        if (!counting || done || Double.isNaN(db) || Double.isInfinite(db) || db <= QUIET_DB) {
            return;
        }
        // For example, a 75 dB reading adds (75-40)/10 = 3.5. Starting from 98, that would give
        // 101.5, which is clamped to 100.
        progress = (float) Math.min(FULL, progress + (db - QUIET_DB) / DB_PER_STEP);
        if (progress < FULL) {
            progressBar.setProgress(progress);
        } else {
            // done is set before stopCounting, so a later startCounting returns at once.
            done = true;
            stopCounting();
            // 进度条量过尺寸后才结束它（结束会停掉它的刷新线程）
            if (progressBar.getMeasuredWidth() > 0 && progressBar.getMeasuredHeight() > 0) {
                progressBar.setProgress(FULL);
            }
            openAnswer();
        }
    }

    /**
     * 从 answers 里取一个答案，带上类型和问题，打开答案页并保存
     */
    private void openAnswer() {
        // With no detail data or an empty answers list, the code shows a toast and closes the
        // screen instead of opening an empty answer.
        JSONArray answers = detailData == null ? null : detailData.getJSONArray("answers");
        if (answers == null || answers.isEmpty()) {
            ToastUtils.showToast(getString(R.string.data_parse_no));
            finish();
            return;
        }
        // JsonArrayPicker 会打乱传入的数组，给它一份拷贝
        JSONArray copy = new JSONArray();
        copy.addAll(answers);
        JSONObject answer = new JSONObject();
        answer.putAll(JsonArrayPicker.pickRandom(copy));
        // 答案里没有的类型和问题，从问题详情补上
        putIfAbsent(answer, "question_id", detailData.get("question_id"));
        putIfAbsent(answer, "type_name", detailData.getString("type_name"));
        // The question text uses name and falls back to content.
        String question = detailData.getString("name");
        putIfAbsent(answer, "question_name", question != null ? question : detailData.getString("content"));

        Intent intent = new Intent(this, AnswersActivity.class);
        intent.putExtra("json", answer.toJSONString());
        intent.putExtra("is_save", 1);
        startActivity(intent);
        // The screen finishes after starting the answer screen, so going back skips this counting
        // screen.
        finish();
    }

    private static void putIfAbsent(JSONObject json, String key, Object value) {
        // A key mapped to null is treated the same as an absent key.
        if (json.get(key) == null && value != null) {
            json.put(key, value);
        }
    }
}
