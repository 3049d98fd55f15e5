/*
 * Shows a read-only record of one past question chat, chosen by the int "ID" extra of the
 * launching intent. initViews sets up an empty list and adapter, and loadData then posts the
 * lookup and fills the list from the reply's data.msglist, turning each entry into an item through
 * AskItem.makeAsk. There is no input or submit path on this screen.
 */
package com.caldanix.luca.activity.wenwen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.netcallback.OK;
import com.ixletro.engine.util.ToastUtils;
import com.ixletro.engine.util.ViewUtils;
import com.caldanix.luca.R;
import com.caldanix.luca.activity.wenwen.adapter.ChatAdapter;
import com.caldanix.luca.activity.wenwen.adapter.bean.AskItem;
import com.caldanix.luca.api.ApiRequests;

import java.util.ArrayList;
import java.util.List;

public class AskDetailActivity extends BaseActivity {

    private RecyclerView chatList;
    private ChatAdapter adapter;
    private List<AskItem> items;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_ask_detail);
        setTitleText(getString(R.string.wenwen_yemian));
        chatList = ViewUtils.findViewInActivity(this, R.id.refresh_chat);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps a reference to this list, so appended items appear only after
        // notifyDataSetChanged.
        items = new ArrayList<>();
        adapter = new ChatAdapter(items);
        adapter.openLoadAnimation();
        chatList.setAdapter(adapter);

    }

    @Override
    public void loadData() {
        loadMessages();
    }

    private void loadMessages() {
        showLoading();
        JSONObject request = new JSONObject();
        // A missing "ID" extra becomes 0, and 0 is still sent as wenwen_id.
        request.put("wenwen_id", getIntent().getIntExtra("ID", 0));
        // messageList gets the same object that is posted next, so it must run before OK.signedPost.
        ApiRequests.getInstance().messageList(request);
        OK.signedPost(ApiRequests.getApiUrl(), request).execute(new OK.ResultCallback() {
            @Override
            public void onSuccess(boolean isFromCache, JSONObject response) {
                hideProgress();
                JSONObject data = response.getJSONObject("data");
                JSONArray array = data.getJSONArray("msglist");
                // A null or empty msglist leaves the screen empty with no message to the user,
                // while a failed request only shows a toast.
                if (array != null && !array.isEmpty()) {
                    for (int i = 0; i < array.size(); i++)
                        items.add(AskItem.makeAsk(array.getJSONObject(i)));
                    adapter.notifyDataSetChanged();
                    chatList.smoothScrollToPosition(items.size());
                }
            }

            @Override
            public void onError(JSONObject response, String error) {
                hideProgress();
                ToastUtils.showToast(getString(R.string.request_error));
            }
        });
    }

}
