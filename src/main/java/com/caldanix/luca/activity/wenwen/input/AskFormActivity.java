/*
 * Lets the user type a question, confirm it, check their coin balance on the server, post the
 * question, and then animate the page from the input form to the sent chat. A tap on send_wen runs
 * confirmQuestion, whose dialog leads to checkBalance. Only a positive luca_bi value there leads
 * on to sendQuestion, and only a successful send runs showSentState and animateToChat. askList is
 * both the msglist payload and the list the adapter shows, and it is only ever changed in place.
 * The input text is saved under "INPUT" on destroy and restored in initViews.
 */
package com.caldanix.luca.activity.wenwen.input;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.util.ScreenUtils;
import com.ixletro.engine.util.SettingPrefs;
import com.ixletro.engine.util.StringUtils;
import com.ixletro.engine.util.ToastUtils;
import com.ixletro.engine.util.ViewUtils;
import com.ixletro.engine.netcallback.OK;
import com.umeng.analytics.MobclickAgent;
import com.caldanix.luca.R;
import com.caldanix.luca.activity.pay.ProductLubiActivity;
import com.caldanix.luca.activity.wenwen.TaluoDrawer;
import com.caldanix.luca.activity.wenwen.adapter.AskAdapter;
import com.caldanix.luca.activity.wenwen.adapter.bean.AskItem;
import com.caldanix.luca.api.ApiRequests;
import com.caldanix.luca.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class AskFormActivity extends BaseActivity {

    private LinearLayout topLayout;

    private TextView titleText;
    private TextView messageText;
    private TextView userNick;
    private EditText inputEdit;
    private LinearLayout sendOkey;
    private List<AskItem> askList;
    private TextView sendWen;
    private RecyclerView chatRecycler;
    private AskAdapter adapter;
    private ScrollView scrollView;
    private ProgressBar progressBar;
    private int screenHeight;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_ask_form);
        setTitleText(getString(R.string.wenwen_yemian));
        screenHeight = ScreenUtils.getScreenHeight(this);
        topLayout  = ViewUtils.findViewInActivity(this, R.id.top_ui_main);
        titleText = ViewUtils.findViewInActivity(this, R.id.title_text);
        messageText = ViewUtils.findViewInActivity(this, R.id.message_text);
        userNick = ViewUtils.findViewInActivity(this, R.id.user_nick);
        inputEdit = ViewUtils.findViewInActivity(this, R.id.input_wenwen);
        sendOkey = ViewUtils.findViewInActivity(this, R.id.send_okey);
        inputEdit.setText(SettingPrefs.getSetting("INPUT","").toString());
        sendWen = ViewUtils.findViewInActivity(this, R.id.send_wen);
        chatRecycler = ViewUtils.findViewInActivity(this, R.id.chat_detail);
        scrollView = ViewUtils.findViewInActivity(this, R.id.scroll_view);
        progressBar = ViewUtils.findViewInActivity(this, R.id.start_pro);
        // Progress marks the step: 33 on the input form, and 66 once the sent animation ends.
        progressBar.setProgress(33);
        scrollView.setVisibility(View.VISIBLE);
        askList = new ArrayList<>();
        chatRecycler.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL));
        adapter = new AskAdapter(askList);
        chatRecycler.setAdapter(adapter);

        // The top area takes 9/20 of the screen height, for example 1920 * 9 / 20 = 864 px.
        // Multiplying first leaves the rounding to the single final division.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight* 9 / 20);
        topLayout.setLayoutParams(params);
        userNick.setText(getString(R.string.my));
        sendWen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmQuestion();
            }
        });
    }

    private void confirmQuestion() {
        String wenContent = inputEdit.getText().toString();
        // Empty input shows a toast and returns before askList is touched or any request is made.
        if(StringUtils.isEmpty(wenContent)){
            ToastUtils.showToast(getString(R.string.input_tip));
            return;
        }
        // The question joins askList before the dialog, so it is part of the msglist sent once the
        // user confirms; it replaces one left unsent (cancelled, or stopped for want of coins).
        AskItem item = new AskItem(AskItem.USER,wenContent);
        askList.clear();
        askList.add(item);

        // OK goes on to the balance check. The cancel button does nothing, so the question is kept
        // only in askList and in the field.
        MessageDialog.create(this)
                .setMessage(getString(R.string.tishi_jieshu))
                .setOkButton(getString(R.string.queding), new MessageDialog.OnPositiveClickListener() {
                    @Override
                    public void onClick() {
                        checkBalance();
                    }
                })
                .setNoButton(getString(R.string.quxiao), new MessageDialog.OnNegativeClickListener() {
                    @Override
                    public void onClick() {}
                }).show();
    }


    /**
     * 首先，先从服务器获取用户的鲁币数量
     * 如果鲁币数量大于0，就继续执行后续操作
     * 否则，就弹窗提示去充值
     */

    private void checkBalance() {
        // showLoading is matched by hideProgress in both callbacks, so the loading indicator
        // clears on success and on error.
        showLoading();
        OK.signedPost(ApiRequests.getApiUrl(), ApiRequests.getInstance().search()).execute(new OK.ResultCallback() {
            @Override
            public void onSuccess(boolean isFromCache, JSONObject object) {
                hideProgress();
                JSONObject jsonObject = object.getJSONObject("data");
                // A missing luca_bi reads as 0 through getIntValue, so it takes the recharge
                // branch just like a zero balance.
                int lubi = jsonObject.getIntValue("luca_bi");
                if(lubi > 0){
                    sendQuestion();
                }else{
                    // Showing the recharge prompt logs "wenwen_pay" with value 1. The recharge
                    // button logs that event plus "go_pay" with value 2.
                    List<String>events = new ArrayList<>();
                    events.add("wenwen_pay");
                    MobclickAgent.onEvent(AskFormActivity.this, events,1,"");
                    MessageDialog.create(AskFormActivity.this)
                            .setMessage(getString(R.string.lubi_buzu))
                            .setOkButton(getString(R.string.chouzhi), new MessageDialog.OnPositiveClickListener() {
                                @Override
                                public void onClick() {
                                    List<String>events = new ArrayList<>();
                                    events.add("wenwen_pay");
                                    events.add("go_pay");
                                    MobclickAgent.onEvent(AskFormActivity.this, events,2,"");
                                    // The question stays in askList and in the field, so the user
                                    // can confirm again after topping up.
                                    startActivity(new Intent(AskFormActivity.this, ProductLubiActivity.class));
                                }
                            })
                            .setNoButton(getString(R.string.quxiao), new MessageDialog.OnNegativeClickListener() {
                                @Override
                                public void onClick() {
                                    MobclickAgent.onEvent(AskFormActivity.this, "cacel_lubi_pay");
                                }
                            }).show();
                }

            }

            @Override
            public void onError(JSONObject object, String error) {
                hideProgress();
                ToastUtils.showToast(getString(R.string.request_error));
            }
        });
    }

    private void sendQuestion() {
        // At this point askList holds exactly the one USER item set in confirmQuestion. It is sent
        // as a JSON array under msglist, next to the result of TaluoDrawer.shuffleAndDraw under
        // taluo.
        JSONObject postObj = new JSONObject();
        postObj.put("msglist", JSON.toJSON(askList));
        postObj.put("taluo", TaluoDrawer.shuffleAndDraw());
        // postObj passes through sendMsg before the post, so anything sendMsg adds to it is sent.
        ApiRequests.getInstance().sendMsg(postObj);
        showLoading();
        OK.signedPost(ApiRequests.getApiUrl(), postObj).execute(new OK.ResultCallback() {
            @Override
            public void onSuccess(boolean isFromCache, JSONObject object) {
                hideProgress();
                JSONObject jsonObject = object.getJSONObject("data");
                JSONArray jsonArray = jsonObject.getJSONArray("msglist");
                List<AskItem>historyList = new ArrayList<>();
                // Only USER and MIGUEL entries are kept, and TIP or any other type is dropped. For
                // example, server types [1, 3, 2] give two rows.
                for(int i = 0;i<jsonArray.size();i++){
                    JSONObject wen = jsonArray.getJSONObject(i);
                    int type = wen.getIntValue("type");
                    if(type == AskItem.MIGUEL || type == AskItem.USER){
                        historyList.add(AskItem.makeAsk(wen));
                    }
                }
                // The server's list replaces askList in place because askList is the list the
                // adapter was built with. notifyDataSetChanged then redraws every row.
                askList.clear();
                askList.addAll(historyList);
                adapter.notifyDataSetChanged();
                // The page changes only after success. On error the form stays up and the field
                // keeps its text.
                showSentState();
            }

            @Override
            public void onError(JSONObject object, String error) {
                hideProgress();
                ToastUtils.showToast(getString(R.string.request_error));
            }
        });
    }

    private void showSentState() {

        // Clearing the field also means onDestroy saves an empty draft.
        inputEdit.setText("");
        animateToChat();
    }

    private void animateToChat() {
        // The first 500 ms stage slides the top area, form and list up by half the screen height
        // while fading them out, for example from 0 to -960 px on a 1920 px screen.
        ViewAnimator.animate(topLayout,scrollView,chatRecycler)
                .translationY(0,-ScreenUtils.getScreenHeight(this)/2)
                .duration(500L)
                .alpha(1,0)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        ViewAnimator.animate(topLayout,scrollView,chatRecycler)
                                .translationY(ScreenUtils.getScreenHeight(AskFormActivity.this)/3*2,0)
                                .alpha(0,1)
                                .onStart(new AnimationListener.Start() {
                                    @Override
                                    public void onStart() {
                                        titleText.setText(getString(R.string.question_been));
                                        messageText.setText(getString(R.string.we_send_my_zbs));
                                        scrollView.setVisibility(View.GONE);
                                        chatRecycler.setVisibility(View.VISIBLE);
                                    }
                                })
                                .onStop(new AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        progressBar.setProgress(66);
                                    }
                                })
                                .duration(500L)
                                .start();
                    }
                })
                .start();
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the field as the draft that initViews restores next time.
        SettingPrefs.putSetting("INPUT",inputEdit.getText().toString());
    }
}
