/*
 * Shows the intro for one question and controls whether the user may go on to counting. The
 * question id comes from a "json" extra or, failing that, an "id" extra. Each onResume posts a
 * detail request whose data fills the text views and sets isRelook. The button leads to
 * CountActivity through the microphone flow in AudioPermissionHelper only when the detail has
 * loaded and isRelook is 1; otherwise it opens TipPayActivity. The denied and never-ask-again
 * dialogs still let the user continue to counting without the permission.
 */
package com.caldanix.luca.activity.look;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.netcallback.OK;
import com.ixletro.engine.util.ViewUtils;
import com.caldanix.luca.R;
import com.caldanix.luca.api.ApiRequests;
import com.caldanix.luca.view.MessageDialog;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permission callbacks below are reached through AudioPermissionHelper, which calls them by
 * name.
 */
@RuntimePermissions
public class QuestionIntroActivity extends BaseActivity {

    /**
     * Sent as question_id in every detail request.
     */
    private String questionId;
    private JSONObject questionJson;
    /**
     * 问题游戏主界面类型名字
     */
    private TextView typeText;
    /**
     * 问题游戏名字
     */
    private TextView nameText;
    /**
     * 适合提示文字
     */
    private TextView fitText;
    /**
     * 不适合提示文字
     */
    private TextView unfitText;
    /**
     * 顶部提示文字
     */
    private TextView tipText;
    private Button viewButton;
    /**
     * 问题详细数据
     */
    private JSONObject detailData;
    /**
     * 是否满足条件
     */
    private int isRelook = 0;


    @Override
    public void initViews() {
        setContentView(R.layout.activity_question_intro);
        setTitleText(getString(R.string.kankan_tip_title));
        // With no "json" extra this is null, which selects the "id" extra below.
        questionJson = (JSONObject) JSON.toJSON(getIntent().getSerializableExtra("json"));
        // 没有json时使用Intent中的id
        if (questionJson == null)
            questionId = getIntent().getStringExtra("id");
        else
            questionId = questionJson.getString("question_id");
        typeText = ViewUtils.findViewInActivity(this, R.id.question_type);
        nameText = ViewUtils.findViewInActivity(this, R.id.question_name);
        fitText = ViewUtils.findViewInActivity(this, R.id.shihe_text);
        unfitText = ViewUtils.findViewInActivity(this, R.id.buyi_text);
        tipText = ViewUtils.findViewInActivity(this, R.id.tip_wenzi);
        viewButton = ViewUtils.findViewInActivity(this, R.id.btn_kankan);
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button asks for the microphone, then goes on to counting, only after the
                // detail has loaded and is_relook is 1. Before the response arrives, or with any
                // other value, it opens the pay prompt.
                if (detailData != null && isRelook == 1)
                    AudioPermissionHelper.requestAudio(QuestionIntroActivity.this);
                else {
                    Intent intent = new Intent(QuestionIntroActivity.this, TipPayActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * 使用麦克风权限通过
     */
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    public void onAudioPermissionGranted() {
        // 同意，开始问题吧！
        openCounting();
    }

    /**
     * 进入计数逻辑
     */
    public void openCounting() {
        // detailData travels as the "json" extra; a fastjson JSONObject is Serializable, so
        // putExtra accepts it.
        Intent intent = new Intent(this, CountActivity.class);
        intent.putExtra("json", detailData);
        startActivity(intent);
    }

    /**
     * 提示请求权限
     */
    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    public void showAudioRationale(final PermissionRequest request) {
        // OK hands the request to the system dialog; Cancel ends in onAudioPermissionDenied
        // through the helper's cancel.
        MessageDialog.create(this).setMessage(getString(R.string.audio_request))
                .setOkButton(getString(R.string.queding), new MessageDialog.OnPositiveClickListener() {
                    @Override
                    public void onClick() {
                        request.proceed();
                    }
                }).setNoButton(getString(R.string.quxiao), new MessageDialog.OnNegativeClickListener() {
            @Override
            public void onClick() {
                request.cancel();
            }
        }).show();
    }

    /**
     * 拒绝{@link Manifest.permission#RECORD_AUDIO}
     */
    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    public void onAudioPermissionDenied() {
        // Retry restarts requestAudio from the top, so it may show the rationale again. The other
        // button opens counting even though the microphone is still denied.
        MessageDialog.create(this).setMessage(getString(R.string.permission_request_error))
                .setOkButton(getString(R.string.chongxin_qingqiu), new MessageDialog.OnPositiveClickListener
                        () {
                    @Override
                    public void onClick() {
                        AudioPermissionHelper.requestAudio(QuestionIntroActivity.this);
                    }
                }).setNoButton(getString(R.string.jixushiyong), new MessageDialog.OnNegativeClickListener
                () {
            @Override
            public void onClick() {
                openCounting();
            }
        }).show();
    }

    /**
     * 选择不再询问后调用，引导到应用设置页
     *
     * @see Manifest.permission#RECORD_AUDIO
     */
    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    public void onAudioNeverAskAgain() {
        MessageDialog.create(this).setMessage(getString(R.string.permission_request_ask_error))
                .setOkButton(getString(R.string.go_setting), new MessageDialog.OnPositiveClickListener() {
                    @Override
                    public void onClick() {
                        // Opens this app's system details page, where the user can switch the
                        // microphone on by hand, because the system will no longer prompt.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                }).setNoButton(getString(R.string.jixushiyong), new MessageDialog.OnNegativeClickListener() {
            @Override
            public void onClick() {
                openCounting();
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[]
            permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper acts only on its own request code; other results end after the super call.
        AudioPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes isRelook, for example after the user returns from
        // the pay screen.
        loadQuestionDetail();
    }

    private void loadQuestionDetail() {
        JSONObject params = new JSONObject();
        params.put("question_id", questionId);
        ApiRequests.getInstance().lookDetail(params);
        // Both callbacks below hide this again.
        showLoading();
        OK.signedPost(ApiRequests.getApiUrl(), params).execute(new OK.ResultCallback() {
            @Override
            public void onSuccess(boolean isFromCache, JSONObject jsonObject) {
                hideProgress();
                // Each field below is written only when its key is present, so an absent key keeps
                // the layout text or the previous load's value; isRelook likewise keeps its last
                // value.
                detailData = jsonObject.getJSONObject("data");
                if (detailData.containsKey("type_name"))
                    typeText.setText(detailData.getString("type_name"));
                if (detailData.containsKey("name"))
                    nameText.setText(detailData.getString("name"));
                if (detailData.containsKey("fit_yes"))
                    fitText.setText(detailData.getString("fit_yes"));
                if (detailData.containsKey("fit_no"))
                    unfitText.setText(detailData.getString("fit_no"));
                if (detailData.containsKey("top_tip"))
                    tipText.setText(detailData.getString("top_tip"));
                if (detailData.containsKey("is_relook"))
                    isRelook = detailData.getIntValue("is_relook");
            }

            @Override
            public void onError(JSONObject jsonObject, String error) {
                // detailData keeps whatever the last successful load stored, so the button still
                // follows that earlier result.
                showError(getString(R.string.request_error));
                hideProgress();
            }
        });
    }
}
