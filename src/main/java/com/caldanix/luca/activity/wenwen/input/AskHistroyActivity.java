/*
 * Shows a read-only history of one question's messages, fetched from the server by the "ID" intent
 * extra. initViews sets the header text and progress from the "ISOK" extra, then builds an
 * AskAdapter over an empty askList. It then calls loadMessages, whose success callback fills
 * askList and refreshes the list.
 */
package com.caldanix.luca.activity.wenwen.input;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.util.ScreenUtils;
import com.ixletro.engine.util.ToastUtils;
import com.ixletro.engine.util.ViewUtils;
import com.ixletro.engine.netcallback.OK;
import com.caldanix.luca.R;
import com.caldanix.luca.activity.wenwen.adapter.bean.AskItem;
import com.caldanix.luca.api.ApiRequests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AskHistroyActivity extends BaseActivity {

    private LinearLayout topLayout;

    private TextView titleText;
    private TextView messageText;
    private List<AskItem> askList;
    private RecyclerView chatRecycler;
    private com.caldanix.luca.activity.wenwen.adapter.AskAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Set from the "ISOK" extra and false when the extra is absent. It only chooses the header
     * text and progress value.
     */
    private boolean isOver = false;
    private int screenHeight;


    @Override
    public void initViews() {
        screenHeight = ScreenUtils.getScreenHeight(this);
        setContentView(R.layout.activity_history_ask);
        setTitleText(getString(R.string.wenwen_yemian));
        isOver = getIntent().getBooleanExtra("ISOK",false);

        titleText = ViewUtils.findViewInActivity(this, R.id.title_text);
        topLayout= ViewUtils.findViewInActivity(this, R.id.top_ui_main);
        messageText= ViewUtils.findViewInActivity(this, R.id.message_text);
        progressBar= ViewUtils.findViewInActivity(this, R.id.start_pro);
        chatRecycler= ViewUtils.findViewInActivity(this, R.id.chat_detail);
        // Uses the same 9/20 sizing as the input page, for example 864 px on a 1920 px screen.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight* 9 / 20);
        topLayout.setLayoutParams(params);
        // When true, the page shows the ask_over texts and progress 100. Otherwise it shows the
        // same texts as right after sending, with progress 66.
        if(isOver){
            titleText.setText(getString(R.string.ask_over));
            messageText.setText(getString(R.string.ask_oo_mess));
            progressBar.setProgress(100);
        }else{
            titleText.setText(getString(R.string.question_been));
            messageText.setText(getString(R.string.we_send_my_zbs));
            progressBar.setProgress(66);
        }

        askList = new ArrayList<>();
        chatRecycler.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL));
        adapter = new com.caldanix.luca.activity.wenwen.adapter.AskAdapter(askList);
        chatRecycler.setAdapter(adapter);

        loadMessages();
    }

    private void loadMessages() {
        showLoading();
        JSONObject request = new JSONObject();
        // Sends the "ID" extra as wenwen_id, or 0 when the extra is absent.
        request.put("wenwen_id",getIntent().getIntExtra("ID",0));
        // request goes through askHistory before the post, so anything askHistory adds to it is
        // sent.
        ApiRequests.getInstance().askHistory(request);

        OK.signedPost(ApiRequests.getApiUrl(),request).execute(new OK.ResultCallback() {
            @Override
            public void onSuccess(boolean isFromCache, JSONObject response) {
                hideProgress();
                JSONObject jsonObject = response.getJSONObject("data");
                JSONArray jsonArray = jsonObject.getJSONArray("msglist");
                // A null or empty msglist returns after the loading indicator is hidden, leaving
                // the list empty.
                if(jsonArray == null||jsonArray.isEmpty()){
                    return;
                }
                for(int i = 0;i<jsonArray.size();i++){
                    JSONObject wen = jsonArray.getJSONObject(i);
                    int type= wen.getIntValue("type");
                    // Keeps only USER and MIGUEL entries, dropping TIP and any other type.
                    if(type == AskItem.USER || type == AskItem.MIGUEL){
                        askList.add(AskItem.makeAsk(wen));
                    }
                }
                // Reverses the kept items in place so the server's last one comes first: server
                // order A, B, C shows as C, B, A.
                Collections.reverse(askList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(JSONObject response, String error) {
                // On error only a toast appears, and the list stays empty.
                hideProgress();
                ToastUtils.showToast(getString(R.string.request_error));
            }
        });


    }


    @Override
    public void loadData() {

    }


}
