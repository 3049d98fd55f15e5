/*
 * Lists every question of one home-page section passed in as the obj extra and opens a question
 * the same way the home list does. initViews converts the extra to a JSONObject, sets the title
 * and binds an adapter to the questions list. loadData clears and refills that same list from the
 * section's looklist, then notifies the adapter. A click logs the question to two analytics
 * services, then routes it by login state and the ispay flag: to login, straight to
 * QuestionIntroActivity, or through a VIP status request that either opens the question or shows
 * TipPayActivity.
 */
package com.caldanix.luca.activity.look;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.netcallback.OK;
import com.ixletro.engine.util.ToastUtils;
import com.ixletro.engine.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.caldanix.luca.LucApplication;
import com.caldanix.luca.R;
import com.caldanix.luca.adapter.QuestionListAdapter;
import com.caldanix.luca.api.ApiRequests;
import com.caldanix.luca.loginbase.LoginActivity;
import com.caldanix.luca.loginbase.LoginHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 看看首页某一类的全部问题：“obj” 是首页的一个分组（title, looklist），点击问题与首页列表相同
 */
public class MoreTypeActivity extends BaseActivity {

    private JSONObject section;
    /**
     * loadData refills this same list instance, which was handed to the adapter, and then notifies
     * the adapter.
     */
    private ArrayList<JSONObject> questions;
    private QuestionListAdapter adapter;
    private Tracker tracker;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_more_type);
        section = (JSONObject) JSON.toJSON(getIntent().getSerializableExtra("obj"));
        if (section != null) {
            setTitleText(section.getString("title"));
        }
        // The tracker is shared through the application, which creates it on first use.
        tracker = ((LucApplication) getApplication()).getTracker();

        RecyclerView recyclerView = ViewUtils.findViewInActivity(this, R.id.more_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        questions = new ArrayList<>();
        adapter = new QuestionListAdapter(questions);
        adapter.openLoadAnimation();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked row's object is read from questions by position, not taken from the
                // adapter argument.
                onQuestionClick(questions.get(position));
            }
        });
    }

    @Override
    public void loadData() {
        // 数据来自首页传来的分组，重新加载时重建列表
        questions.clear();
        // If the section or its looklist is missing, the list stays empty rather than failing.
        if (section != null) {
            JSONArray looklist = section.getJSONArray("looklist");
            if (looklist != null) {
                for (int i = 0; i < looklist.size(); i++) {
                    questions.add(looklist.getJSONObject(i));
                }
            }
        }
        // The adapter is notified even when nothing was added, so an empty section shows an empty
        // list.
        adapter.notifyDataSetChanged();
    }

    /**
     * 与首页点击问题相同：未登录去登录；免费的直接打开；付费的先查 VIP，没有 VIP 去充值提示
     */
    private void onQuestionClick(JSONObject question) {
        // getIntValue gives 0 when ispay is absent, so a question without the field is treated as
        // free.
        int isPay = question.getIntValue("ispay");
        Map<String, String> values = new HashMap<>();
        values.put("question_id", question.getString("question_id"));
        values.put("question_detail", question.getString("question_detail"));
        values.put("question_name", question.getString("question_name"));
        MobclickAgent.onEventValue(this, "kankan_timu", values, 0);
        tracker.send(new HitBuilders.EventBuilder().setCategory(question.getString("question_detail")).setAction("点击看看").build());
        // Login is checked after both analytics events, so every click is counted, even one that
        // only leads to the login screen.
        if (!LoginHelper.isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (isPay == 0) {
            openQuestion(question);
        } else {
            checkVipAndOpen(question);
        }
    }

    private void openQuestion(JSONObject question) {
        Intent intent = new Intent(this, QuestionIntroActivity.class);
        // The JSONObject is passed as a Serializable extra, which the receiving screen reads back
        // with getSerializableExtra.
        intent.putExtra("json", question);
        startActivity(intent);
    }

    private void checkVipAndOpen(final JSONObject question) {
        // The loading indicator is hidden in both callbacks, so every way out of the request
        // clears it.
        showLoading();
        OK.signedPost(ApiRequests.getApiUrl(), ApiRequests.getInstance().vipStatus())
                .execute(new OK.ResultCallback() {
                    @Override
                    public void onSuccess(boolean isFromCache, JSONObject response) {
                        hideProgress();
                        JSONObject data = response.getJSONObject("data");
                        // A missing data object counts as no VIP, so the user is sent to the pay
                        // tip rather than into the paid question.
                        if (data == null || data.getIntValue("is_vip") == 0) {
                            //没有VIP 请充值
                            startActivity(new Intent(MoreTypeActivity.this, TipPayActivity.class));
                        } else {
                            openQuestion(question);
                        }
                    }

                    @Override
                    public void onError(JSONObject error, String errorMessage) {
                        hideProgress();
                        // A failed request only shows a toast. The question stays closed and the
                        // user can tap it again.
                        ToastUtils.showToast(getString(R.string.request_error));
                    }
                });
    }
}
