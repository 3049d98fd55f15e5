/*
 * Shows two paged lists on one screen: the viewed-history list and the user's own ask list, picked
 * by a top radio group. Both lists share one data list, one adapter and one page counter.
 * Pull-down and pull-up both go through loadHistory, which posts a signed request for the current
 * tab and page, then fills historyList and sets the paging state from the reply. Switching tabs
 * clears the list, and the current tab is reloaded on every resume. Replies for the ask tab also
 * set a stored new-answer flag and the tip view.
 */
package com.caldanix.luca.activity.mine;

import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.util.SettingPrefs;
import com.ixletro.engine.util.ToastUtils;
import com.ixletro.engine.util.ViewUtils;
import com.ixletro.engine.netcallback.OK;
import com.ixletro.engine.viewdao.pullload.OnLoadMoreListener;
import com.ixletro.engine.viewdao.pullload.SwipeToLoadLayout;
import com.caldanix.luca.R;
import com.caldanix.luca.activity.look.AnswersActivity;
import com.caldanix.luca.activity.mine.adapter.HistoryAdapter;
import com.caldanix.luca.activity.mine.adapter.bean.HistoryBean;
import com.caldanix.luca.activity.wenwen.AskDetailActivity;
import com.caldanix.luca.api.ApiRequests;

import java.util.ArrayList;
import java.util.List;

/**
 * 已看历史记录,我的问问记录
 */
public class HistoryActivity extends BaseActivity {

    private SwipeToLoadLayout refreshLayout;
    private RecyclerView recyclerView;
    private List<HistoryBean> historyList;
    private HistoryAdapter historyAdapter;
    /**
     * Last page number confirmed by the server. It is 0 until the first reply, set to 1 as soon as
     * a refresh starts, and then replaced by the reply's own page index.
     */
    private int pageIndex = 0;
    private final static int REFRESH = 0;
    private final static int LOAD_MORE = 1;
    private RadioGroup topRadioGroup;
    /**
     * Read when a request is built and again when its reply arrives, so changing it while a
     * request is pending makes that reply stale.
     */
    private int historyType = HistoryBean.SEE;//1:已看问问历史记录，2我的问问历史
    private View tipMessageView;//提示我的问问页面有新的答案

    @Override
    public void initViews() {
        setContentView(R.layout.activity_history);
        setTitleText(getString(R.string.guowanglishi));
        refreshLayout = ViewUtils.findViewInActivity(this, R.id.refresh_layout);
        recyclerView = ViewUtils.findViewInActivity(this, R.id.swipe_target);
        tipMessageView = ViewUtils.findViewInActivity(this, R.id.tip_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds this same list instance, so the code changes it in place and then
        // notifies the adapter rather than replacing it.
        historyList = new ArrayList<>();
        historyAdapter = new HistoryAdapter(historyList);
        historyAdapter.openLoadAnimation();
        recyclerView.setAdapter(historyAdapter);
        refreshLayout.setOnRefreshListener(new com.ixletro.engine.viewdao.pullload.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory(REFRESH);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadHistory(LOAD_MORE);
            }
        });
        topRadioGroup = ViewUtils.findViewInActivity(this, R.id.radio_group_top);
        topRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.see_radio) {
                    historyType = HistoryBean.SEE;
                } else if (checkedId == R.id.ask_radio) {
                    historyType = HistoryBean.ASK;
                }
                // Stops both indicators and turns load more back on, so a tab that had reached its
                // last page before the switch can page again.
                updateRefreshState(true);
                // Emptied at once so rows of the old type are not shown, or clicked, under the new
                // tab while the new page loads.
                historyList.clear();
                historyAdapter.notifyDataSetChanged();
                // The refreshing state is set from a background thread after a 300 ms pause and
                // handed back through runOnUiThread, because views may only be changed on the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(true);
                            }
                        });
                    }
                }).start();
            }
        });
        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The branch follows the current tab, which matches the rows because the list is
                // cleared on every switch.
                if (historyType == HistoryBean.SEE) {
                    JSONObject json = historyList.get(position).getData();
                    Intent i = new Intent(HistoryActivity.this, AnswersActivity.class);
                    i.putExtra("json", json.toString());
                    i.putExtra("is_save", 0);
                    startActivity(i);
                } else {
                    JSONObject json = historyList.get(position).getData();
                    int status = json.getIntValue("wenwen_status");
                    Intent i = new Intent(HistoryActivity.this, AskDetailActivity.class);
                    i.putExtra("ID", json.getIntValue("id"));
                    // ISOK is true for any status except 1, so status 2 gives true and status 1
                    // gives false.
                    i.putExtra("ISOK", status != 1);
                    startActivity(i);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // First load after initViews; onResume also schedules one.
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the current tab on every return to this screen, using the same delayed pattern
        // as the tab switch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
            }
        }).start();
        // Restores the tip from the stored flag, which in this class only the ask-tab replies in
        // loadHistory write.
        boolean hasNew = (Boolean) SettingPrefs.getSetting("NEWMESSGE", false);
        tipMessageView.setVisibility(hasNew ? View.VISIBLE : View.GONE);
    }

    //加载历史记录
    private void loadHistory(final int loadType) {
        int loadPage;
        // A refresh always restarts at page 1 and resets pageIndex before the reply arrives. A
        // load more asks for the page after the last confirmed one: with pageIndex 3 it requests
        // page 4, and pageIndex stays 3 until the reply comes back.
        if (loadType == REFRESH) {
            loadPage = pageIndex = 1;
        } else {
            loadPage = pageIndex + 1;
        }
        // Captured now so the callback can tell whether the tab changed while the request was
        // pending.
        final int requestType = historyType;
        JSONObject requestJson = new JSONObject();
        requestJson.put("pageindex", loadPage);
        // The same request object is handed to ApiRequests for the current tab before it is posted
        // to the shared API URL.
        if (historyType == HistoryBean.SEE) {
            ApiRequests.getInstance().lookDetailHistory(requestJson);
        } else if (historyType == HistoryBean.ASK) {
            ApiRequests.getInstance().wenwenHistory(requestJson);
        }
        OK.signedPost(ApiRequests.getApiUrl(), requestJson).execute(new OK.ResultCallback() {
            @Override
            public void onSuccess(boolean isFromCache, JSONObject response) {
                // A reply for the tab shown before a switch is dropped.
                if (requestType != historyType) {
                    return;
                }
                // A refresh replaces the list only once data arrives, so the old rows stay visible
                // during the request.
                if (loadType == REFRESH) {
                    historyList.clear();
                }
                JSONArray jsonArray;
                // Expects a data object in every reply. The list key differs per tab, and a
                // missing array adds no rows.
                JSONObject data = response.getJSONObject("data");
                if (historyType == HistoryBean.SEE) {
                    jsonArray = data.getJSONArray("looklist");
                } else {
                    jsonArray = data.getJSONArray("wenwenlist");
                }
                int newNum = 0;
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        HistoryBean bean = new HistoryBean();
                        bean.setData(jsonArray.getJSONObject(i));
                        bean.setType(historyType);
                        historyList.add(bean);
                        // Only items in this response are counted; a load more can set the flag
                        // but not clear it.
                        if (historyType == HistoryBean.ASK) {
                            if (bean.getData().getIntValue("wenwen_status") == 2) {
                                newNum++;
                            }
                        }
                    }
                }
                //更新我的问问的红点提示；加载更多的一页没有新回答时，保持原来的提示
                if (historyType == HistoryBean.ASK && (newNum > 0 || loadType == REFRESH)) {
                    // On a refresh with no status-2 items, both the stored flag and the tip are
                    // cleared.
                    if (newNum == 0) {
                        SettingPrefs.putSetting("NEWMESSGE", false);
                        tipMessageView.setVisibility(View.GONE);
                    } else {
                        SettingPrefs.putSetting("NEWMESSGE", true);
                        tipMessageView.setVisibility(View.VISIBLE);
                    }
                }
                // Paging comes from the server. With pagecontent 5, a reply with pageindex 5 turns
                // load more off, while pageindex 2 leaves it on.
                pageIndex = data.getIntValue("pageindex");
                int totalPage = data.getIntValue("pagecontent");
                historyAdapter.notifyDataSetChanged();
                updateRefreshState(totalPage != pageIndex);
            }

            @Override
            public void onError(JSONObject response, String error) {
                // A failure keeps the list and pageIndex as they were, so a later pull retries the
                // same page, and load more is turned back on.
                ToastUtils.showToast(getString(R.string.request_error));
                updateRefreshState(true);
            }
        });
    }

    /**
     * Clears both indicators. canLoadMore decides whether pulling up can fire
     * loadHistory(LOAD_MORE) again.
     */
    private void updateRefreshState(boolean canLoadMore) {
        refreshLayout.setLoadingMore(false);
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoadMoreEnabled(canLoadMore);
    }
}
