/*
 * Shows one answer passed in as a JSON string extra and, when the is_save extra is 1, posts it to
 * the server. initViews parses the extra into answerJson, reads the flag and fills three text
 * views. loadData reads both fields, so it depends on initViews having run first, and sends a copy
 * of the answer through the saveAnswer request, logging either outcome.
 */
package com.caldanix.luca.activity.look;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.netcallback.OK;
import com.ixletro.engine.util.Logger;
import com.ixletro.engine.util.ViewUtils;
import com.caldanix.luca.R;
import com.caldanix.luca.api.ApiRequests;

/**
 * 答案页：“json” 是答案（type_name, question_name, answers_content ...）的 JSON 字符串；
 * “is_save” 为 1 时把答案保存到服务器，之后出现在看过的历史里
 */
public class AnswersActivity extends BaseActivity {

    private JSONObject answerJson;
    private int isSave;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_history_detail);
        // 答案已在本地，没有网络也要显示
        setNetworkCheck(false);
        setTitleText(getString(R.string.kankan_xiangqing));
        TextView typeView = ViewUtils.findViewInActivity(this, R.id.title_type);
        TextView questionView = ViewUtils.findViewInActivity(this, R.id.question_content);
        TextView answerView = ViewUtils.findViewInActivity(this, R.id.jieguo);

        String json = getIntent().getStringExtra("json");
        // A missing extra gives an empty object, so the getString calls below return null instead
        // of failing on a null object.
        answerJson = json == null ? new JSONObject() : JSON.parseObject(json);
        // When the extra is absent this defaults to 0, which means no save.
        isSave = getIntent().getIntExtra("is_save", 0);

        typeView.setText(answerJson.getString("type_name"));
        questionView.setText(answerJson.getString("question_name"));
        answerView.setText(answerJson.getString("answers_content"));
    }

    @Override
    public void loadData() {
        if (isSave == 1) {
            saveAnswer();
        }
    }

    /**
     * 保存到看过的历史；失败不打扰用户
     */
    private void saveAnswer() {
        // A fresh object is filled from answerJson, handed to saveAnswer and then posted as the
        // request body, so whatever saveAnswer puts into params never lands in answerJson.
        JSONObject params = new JSONObject();
        params.putAll(answerJson);
        ApiRequests.getInstance().saveAnswer(params);
        // Both outcomes are only logged. Nothing is shown to the user and the request is not
        // retried.
        OK.signedPost(ApiRequests.getApiUrl(), params).execute(new OK.ResultCallback() {
            @Override
            public void onSuccess(boolean isFromCache, JSONObject resultData) {
                Logger.info("答案已保存");
            }

            @Override
            public void onError(JSONObject resultData, String error) {
                Logger.info(error);
            }
        });
    }
}
