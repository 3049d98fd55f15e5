/*
 * Builds the ask tab: its button sends logged-out users to login and everyone else to the chat
 * screen, while refreshAskStatus toggles two notice panels from server replies. The status is
 * fetched on the first load and on each resume, and only when logged in.
 */
package com.caldanix.luca.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.base.BaseFragment;
import com.ixletro.engine.netcallback.OK;
import com.ixletro.engine.util.Logger;
import com.ixletro.engine.util.ViewUtils;
import com.caldanix.luca.R;
import com.caldanix.luca.activity.wenwen.AskChatActivity;
import com.caldanix.luca.api.ApiRequests;
import com.caldanix.luca.loginbase.LoginActivity;
import com.caldanix.luca.loginbase.LoginHelper;

/**
 * 问问
 */

public class QuestionFragment extends BaseFragment {

    private RelativeLayout startLayout;
    private RelativeLayout wenwenLayout;
    private RelativeLayout lubiLayout;
    private Button askButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_look_question;
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.tab_main_2));
        startLayout = ViewUtils.findViewInView(rootView, R.id.start_wenwen);
        wenwenLayout = ViewUtils.findViewInView(rootView, R.id.wenwening);
        lubiLayout = ViewUtils.findViewInView(rootView, R.id.lubibuzu);

        askButton = ViewUtils.findViewInView(rootView, R.id.btn_wenwen);

        askButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginHelper.isLoggedIn()) {
                    //未登录跳转登录
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    //已登录 打开问问列表
                    startActivity(new Intent(getActivity(), AskChatActivity.class));
                }
            }
        });
    }

    @Override
    public void loadData() {
        Logger.info("问问执行了加载");
        // refreshAskStatus runs on first load and again on every resume while logged in, so
        // whatever it does must be safe to repeat.
        if (LoginHelper.isLoggedIn()) {
            //已登录
            refreshAskStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LoginHelper.isLoggedIn()) {
            //已登录
            refreshAskStatus();
        }
    }

    /**
     * 鲁币不足 while the balance is 0; 问问中 while one of this user's asks is still waiting
     * (wenwen_status 1). A failed request leaves the panels as they are.
     */
    private void refreshAskStatus() {
        // Two independent requests; each reply sets only its own panel, so the order in which they
        // arrive does not matter.
        OK.signedPost(ApiRequests.getApiUrl(), ApiRequests.getInstance().search()).execute(new OK.ResultCallback() {
            @Override
            public void onSuccess(boolean isFromCache, JSONObject response) {
                int balance = response.getJSONObject("data").getIntValue("luca_bi");
                // Only a balance of exactly 0 shows the low-balance panel; any other value hides
                // it.
                lubiLayout.setVisibility(balance == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(JSONObject resultData, String error) {
            }
        });
        JSONObject requestJson = new JSONObject();
        // Only the first page of the ask history is checked.
        requestJson.put("pageindex", 1);
        OK.signedPost(ApiRequests.getApiUrl(), ApiRequests.getInstance().wenwenHistory(requestJson)).execute(new OK.ResultCallback() {
            @Override
            public void onSuccess(boolean isFromCache, JSONObject response) {
                boolean waiting = false;
                JSONArray asks = response.getJSONObject("data").getJSONArray("wenwenlist");
                // A missing wenwenlist counts as empty; statuses 2, 1, 0 make waiting true because
                // one entry is 1.
                for (int i = 0; asks != null && i < asks.size(); i++) {
                    if (asks.getJSONObject(i).getIntValue("wenwen_status") == 1) {
                        waiting = true;
                    }
                }
                wenwenLayout.setVisibility(waiting ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(JSONObject resultData, String error) {
            }
        });
    }

}
