/*
 * Collects a feedback message, an optional contact and a type, then posts them to the API. The
 * type starts at 3 and follows the radio group: R.id.pay gives 1, R.id.shiyong gives 2 and
 * R.id.jianyi gives 3. An empty message only shows a toast. A reply whose data has is_ok equal to
 * 1 opens a thanks dialog that closes the screen. Every other reply, and any request error, shows
 * the request-error toast.
 */
package com.caldanix.luca.activity.mine;

import android.support.annotation.IdRes;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.netcallback.OK;
import com.ixletro.engine.util.StringUtils;
import com.ixletro.engine.util.ToastUtils;
import com.ixletro.engine.util.ViewUtils;
import com.caldanix.luca.R;
import com.caldanix.luca.api.ApiRequests;
import com.caldanix.luca.view.MessageDialog;

public class FeedbackActivity extends BaseActivity {

    private RadioGroup typeGroup;
    private EditText messageInput;
    private EditText contactInput;
    private Button sendButton;

    /**
     * Sent as "type"; only 1, 2 or 3 are ever stored.
     */
    private int feedbackType;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_feedback);
        setTitleText(getString(R.string.yijian_fankui));
        setNetworkCheck(false);
        messageInput = ViewUtils.findViewInActivity(this, R.id.message_input);
        contactInput = ViewUtils.findViewInActivity(this, R.id.lianxi);
        typeGroup = ViewUtils.findViewInActivity(this, R.id.select);
        sendButton = ViewUtils.findViewInActivity(this, R.id.btn_send);
        // Sent as-is if no checked change ever arrives; it equals the value for R.id.jianyi.
        feedbackType = 3;
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any other checked id leaves the previous type unchanged.
                if (checkedId == R.id.pay)
                    feedbackType = 1;
                else if (checkedId == R.id.shiyong)
                    feedbackType = 2;
                else if (checkedId == R.id.jianyi)
                    feedbackType = 3;

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    private void submitFeedback() {
        String message = messageInput.getText().toString();
        // A message that StringUtils treats as empty stops here and nothing is sent.
        if (StringUtils.isEmpty(message))
            ToastUtils.showToast(getString(R.string.qingshur_feed));
        else {
            String contact = contactInput.getText().toString();
            JSONObject params = new JSONObject();
            params.put("message", message);
            // The contact is optional and is sent even when blank.
            params.put("contact", contact);
            params.put("type", feedbackType);
            ApiRequests.getInstance().feedBack(params);
            // Each callback hides this before reacting.
            showLoading();
            OK.signedPost(ApiRequests.getApiUrl(), params).execute(new OK.ResultCallback() {
                @Override
                public void onSuccess(boolean isFromCache, JSONObject jsonObject) {
                    hideProgress();
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // Only is_ok == 1 counts as sent. A missing data object or is_ok (getIntValue
                    // gives 0) shows the error toast.
                    if (dataObject != null && dataObject.getIntValue("is_ok") == 1)
                        showThanksDialog();
                    else
                        ToastUtils.showToast(getString(R.string.request_error));
                }

                @Override
                public void onError(JSONObject jsonObject, String error) {
                    hideProgress();
                    ToastUtils.showToast(getString(R.string.request_error));
                }
            });
        }
    }

    private void showThanksDialog() {
        MessageDialog.create(this).setMessage(getString(R.string.ganxie))
                .setOkButton(getString(R.string.queding), new MessageDialog.OnPositiveClickListener() {
                    @Override
                    public void onClick() {
                        // Leaves the feedback screen only after the user confirms the thanks
                        // message.
                        finish();
                    }
                })
                .show();
    }


    @Override
    public void loadData() {

    }
}
