/*
 * Runs a question chat. Earlier messages load from the server, the user adds questions locally,
 * and on submit the whole list plus a fresh card draw is posted and then replaced by the server's
 * reply. The shared items list backs the adapter, and several paths count its USER entries:
 * isWithinLimit caps new questions, submitQuestions requires at least one, and exitWithConfirm
 * asks before leaving with unsent ones. Submitting runs submitQuestions, confirmSubmit,
 * checkBalance and sendQuestions in that order, and each step starts only from the OK or success
 * callback of the one before. After a successful send the input area is hidden and finished stops
 * the exit prompt.
 */
package com.caldanix.luca.activity.wenwen;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.netcallback.OK;
import com.ixletro.engine.util.KeyboardUtils;
import com.ixletro.engine.util.StringUtils;
import com.ixletro.engine.util.ToastUtils;
import com.ixletro.engine.util.ViewUtils;
import com.ixletro.engine.viewdao.title.WXTitle;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.wooplr.spotlight.SpotlightConfig;
import com.wooplr.spotlight.utils.SpotlightSequence;
import com.caldanix.luca.R;
import com.caldanix.luca.activity.pay.ProductLubiActivity;
import com.caldanix.luca.activity.wenwen.adapter.ChatAdapter;
import com.caldanix.luca.activity.wenwen.adapter.bean.AskItem;
import com.caldanix.luca.api.ApiRequests;
import com.caldanix.luca.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 问问聊天窗口
 */

public class AskChatActivity extends BaseActivity {

    private RecyclerView chatList;
    private LinearLayout bottomLayout;
    private ChatAdapter adapter;
    /**
     * The adapter holds this same list, so every add or clear must be followed by
     * notifyDataSetChanged before the screen shows it.
     */
    private List<AskItem> items;
    private EditText inputEdit;
    private ImageButton sendButton;
    //开关打开后显示的提交文字
    private TextView sendMessageText;
    //切换输入框与提交文字的开关
    private SwitchButton switchButton;
    private SpotlightSequence spotlightSequence;
    private SpotlightConfig spotlightConfig;
    //是否已经完成了所有问题的提交
    private boolean finished = false;
    private final String inputInfoKey = "INFO_INPUT";
    private final String switchInfoKey = "INFO_SWITCH";

    @Override
    public void initViews() {
        //去除系统的返回按钮
        setBackButtonVisible(false);
        setContentView(R.layout.activity_ask_chat);
        setTitleText(getString(R.string.wenwen_yemian));
        //标题栏返回按钮,返回前确认
        title.getView(WXTitle.SLOT_BACK).setVisibility(View.VISIBLE);
        title.getView(WXTitle.SLOT_BACK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitWithConfirm();
            }
        });
        // The title action slot is relabeled as a send button and calls the same submitQuestions
        // as sendMessageText.
        title.getView(WXTitle.SLOT_ACTION).setText(R.string.send_btn);
        //标题栏发送按钮,提交问题
        title.getView(WXTitle.SLOT_ACTION).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitQuestions();
            }
        });
        chatList = ViewUtils.findViewInActivity(this, R.id.refresh_chat);
        sendMessageText = ViewUtils.findViewInActivity(this, R.id.send_message_text);
        switchButton = ViewUtils.findViewInActivity(this, R.id.switch_over);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        bottomLayout = ViewUtils.findViewInActivity(this, R.id.buttom_input_layout);
        // Created once here and never replaced. Later loads append to it, and a successful send
        // clears and refills it, because the adapter keeps a reference to this instance.
        items = new ArrayList<>();
        adapter = new ChatAdapter(items);
        adapter.openLoadAnimation();
        chatList.setAdapter(adapter);
        sendButton = ViewUtils.findViewInActivity(this, R.id.send_btn);
        inputEdit = ViewUtils.findViewInActivity(this, R.id.input_edit);
        // Starts disabled because the box starts empty. onTextChanged then enables it for any
        // non-empty text, including text made only of spaces.
        sendButton.setEnabled(false);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                sendButton.setEnabled(charSequence.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = inputEdit.getText().toString();
                AskItem item = new AskItem(AskItem.USER, message);
                // The limit is measured on the items already in the list together with this
                // message.
                if (isWithinLimit(message)) {
                    // Each accepted question is followed by a TIP item, so one send adds two items
                    // but only the USER one counts toward the limits.
                    items.add(item);
                    //已经发送问题,服务器接受问问提交
                    items.add(new AskItem(AskItem.TIP, getString(R.string.ask_tip_send)));
                    adapter.notifyDataSetChanged();
                    inputEdit.setText("");
                    chatList.smoothScrollToPosition(items.size());
                } else {
                    //超出发言限制,弹窗提醒用户
                    MessageDialog.create(AskChatActivity.this).setMessage(getString(R.string.allowmaxwen)).setOkButton(getString(R.string.queding), new MessageDialog.OnPositiveClickListener() {
                        @Override
                        public void onClick() {
                        }
                    }).setNoButton(getString(R.string.quxiao), new MessageDialog.OnNegativeClickListener() {
                        @Override
                        public void onClick() {
                        }
                    }).show();
                }
            }
        });
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The keyboard is hidden whichever way the switch moves.
                KeyboardUtils.hideKeyboard(inputEdit, AskChatActivity.this);
                // Switching on turns any unsent text into a USER question, so submitQuestions
                // counts it. No tip item is added on this path.
                if (isChecked) {
                    String text = inputEdit.getText().toString();
                    if (!StringUtils.isEmpty(text)) {
                        AskItem item = new AskItem(AskItem.USER, text);
                        items.add(item);
                        adapter.notifyDataSetChanged();
                        inputEdit.setText("");
                        chatList.smoothScrollToPosition(items.size());
                    }
                }
                // When checked, the tap-to-submit text replaces the box and the send button.
                // Unchecking brings them back but does not take any question out of the list.
                sendMessageText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                sendButton.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                inputEdit.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        //文字向右平移自身宽度
        sendMessageText.animate().translationX(sendMessageText.getWidth()).setDuration(300);

        // Same submit path as the title action button, reachable only while the switch is on.
        sendMessageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitQuestions();
            }
        });
        //点击聊天列表时，键盘隐藏
        chatList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    KeyboardUtils.hideKeyboard(inputEdit, AskChatActivity.this);
                return false;
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                KeyboardUtils.hideKeyboard(inputEdit, AskChatActivity.this);
            }
        });
        // Posted to the main looper with a 500 ms delay, so showGuide runs after initViews has
        // returned.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showGuide();
            }
        }, 500);
    }

    /**
     * 提交问题,聊天内容不能为空
     */
    private void submitQuestions() {
        //遍历集合判断条目类型
        int questionCount = 0;
        // Only USER items count, including any that came with the loaded history. A list holding
        // only TIP items leaves questionCount at 0 and shows the empty warning.
        for (AskItem item : items) {
            if (item.getItemType() == AskItem.USER)
                questionCount++;
        }
        if (questionCount < 1) {
            //聊天没有问题,给出警告
            MessageDialog.create(this).setMessage(getString(R.string.tip_kong)).setOkButton(getString(R.string.queding), new MessageDialog.OnPositiveClickListener() {
                @Override
                public void onClick() {
                }
            }).show();
        } else {
            // Flow: confirm dialog, then the balance check in checkBalance, then sendQuestions.
            confirmSubmit();
        }
    }

    /**
     * 初始化教程文案引导
     */
    private void showGuide() {
        spotlightConfig = new SpotlightConfig();
        spotlightConfig.setDismissOnBackpress(false);
        spotlightConfig.setDismissOnTouch(false);
        spotlightConfig.setFadingTextDuration(400L);
        spotlightConfig.setHeadingTvColor(ContextCompat.getColor(this, R.color.text_colorw));
        spotlightConfig.setHeadingTvSize(22);
        spotlightConfig.setIntroAnimationDuration(400L);
        spotlightConfig.setLineAndArcColor(ContextCompat.getColor(this, R.color.tongyi_lv));
        spotlightConfig.setLineAnimationDuration(400L);
        // Parsed as ARGB, so the first byte "dc" is the alpha of a black mask.
        spotlightConfig.setMaskColor(Color.parseColor("#dc000000"));
        spotlightConfig.setPadding(0);
        spotlightConfig.setPerformClick(true);
        spotlightConfig.setShowTargetArc(true);
        spotlightConfig.setRevealAnimationEnabled(true);
        spotlightConfig.setSubHeadingTvColor(ContextCompat.getColor(this, R.color.text_colorw));
        spotlightConfig.setSubHeadingTvSize(15);
        //底部编辑框
        spotlightSequence = SpotlightSequence.getInstance(this, spotlightConfig);
        // The ids are inputInfoKey and switchInfoKey. The input box is shown first, then the
        // switch.
        spotlightSequence.addSpotlight(inputEdit, getString(R.string.wenwen_chat_tip_title_1), getString(R.string.wenwen_chat_tip_mesg_1), inputInfoKey).addSpotlight(switchButton, getString(R.string.wenwen_chat_tip_title_2), getString(R.string.wenwen_chat_tip_mesg_2), switchInfoKey).startSequence();
    }

    /**
     * 提交前弹出确认框
     */
    private void confirmSubmit() {
        // Only the OK button goes on to checkBalance. Cancel just closes the dialog, and nothing
        // is sent.
        MessageDialog.create(this).setMessage(getString(R.string.tishi_jieshu)).setOkButton(getString(R.string.queding), new MessageDialog.OnPositiveClickListener() {
            @Override
            public void onClick() {
                checkBalance();
            }
        }).setNoButton(getString(R.string.quxiao), new MessageDialog.OnNegativeClickListener() {
            @Override
            public void onClick() {
            }
        }).show();

    }

    /**
     * 请求接口判断用户的鹿币余额,足够则提交问题,否则提示充值
     */
    private void checkBalance() {
        // Each showLoading here is matched by hideProgress in both callbacks, so the loading view
        // closes whether the request succeeds or fails.
        showLoading();
        JSONObject request = ApiRequests.getInstance().search();
        OK.signedPost(ApiRequests.getApiUrl(), request).execute(new OK.ResultCallback() {
            @Override
            public void onSuccess(boolean isFromCache, JSONObject response) {
                hideProgress();
                JSONObject data = response.getJSONObject("data");
                // getIntValue yields 0 when luca_bi is absent, which leads to the recharge prompt.
                // A balance of 1 or more goes straight on to sendQuestions.
                int balance = data.getIntValue("luca_bi");
                if (balance > 0) {
                    sendQuestions();
                } else {
                    // The first analytics event marks reaching the recharge prompt. OK logs a
                    // second event with both names, and cancel logs its own event.
                    List<String> events = new ArrayList<>();
                    events.add("wenwen_pay");
                    MobclickAgent.onEvent(AskChatActivity.this, events, 1, "");
                    //余额不足,先请充值,再来提问
                    MessageDialog.create(AskChatActivity.this).setMessage(getString(R.string.lubi_buzu)).setOkButton(getString(R.string.chouzhi), new MessageDialog.OnPositiveClickListener() {
                        @Override
                        public void onClick() {
                            List<String> events = new ArrayList<>();
                            events.add("wenwen_pay");
                            events.add("go_pay");
                            MobclickAgent.onEvent(AskChatActivity.this, events, 2, "");
                            // Opening the purchase screen does not submit anything. After
                            // recharging, the user has to submit again and pass the balance check
                            // again.
                            startActivity(new Intent(AskChatActivity.this, ProductLubiActivity.class));
                        }
                    }).setNoButton(getString(R.string.quxiao), new MessageDialog.OnNegativeClickListener() {
                        @Override
                        public void onClick() {
                            MobclickAgent.onEvent(AskChatActivity.this, "cacel_lubi_pay");
                        }
                    }).show();
                }
            }

            // On failure nothing is sent, and the toast shows the same generic request error
            // whatever the error text.
            @Override
            public void onError(JSONObject response, String error) {
                hideProgress();
                ToastUtils.showToast(getString(R.string.request_error));
            }
        });
    }

    /**
     * 提交聊天内容和抽取的塔罗牌
     */
    private void sendQuestions() {
        JSONObject request = new JSONObject();
        // msglist is the whole list: loaded history, TIP items and questions, in display order.
        request.put("msglist", JSON.toJSON(items));
        // The five cards are drawn anew on every call, so a retry after an error sends a different
        // draw.
        request.put("taluo", TaluoDrawer.shuffleAndDraw());
        // submitAsk gets the same object that is posted next, so it must run before OK.signedPost.
        ApiRequests.getInstance().submitAsk(request);
        showLoading();
        OK.signedPost(ApiRequests.getApiUrl(), request).execute(new OK.ResultCallback() {
            @Override
            public void onSuccess(boolean isFromCache, JSONObject response) {
                hideProgress();
                // The reply's msglist replaces items entirely rather than being appended, so the
                // local questions and TIP items give way to whatever the server returns.
                JSONArray array = response.getJSONObject("data").getJSONArray("msglist");
                List<AskItem> list = new ArrayList<>();
                for (int i = 0; i < array.size(); i++)
                    list.add(AskItem.makeAsk(array.getJSONObject(i)));
                items.clear();
                items.addAll(list);
                adapter.notifyDataSetChanged();
                chatList.smoothScrollToPosition(items.size());
                // Hiding the input area ends local editing. The over dialog's OK then finishes the
                // screen.
                bottomLayout.setVisibility(View.GONE);
                finished = true;
                showOverDialog();
            }

            // On failure, items and the input are kept as they were. Submitting again repeats the
            // confirm dialog and the balance check.
            @Override
            public void onError(JSONObject response, String error) {
                hideProgress();
                ToastUtils.showToast(getString(R.string.request_error));
            }
        });
    }

    /**
     * 展示提交成功的过度页面
     */
    private void showOverDialog() {
        // This dialog has only an OK button, and that button finishes the activity.
        MessageDialog.create(AskChatActivity.this).setMessage(getString(R.string.tip_wenwn_over)).setOkButton(getString(R.string.queding), new MessageDialog.OnPositiveClickListener() {
            @Override
            public void onClick() {
                AskChatActivity.this.finish();
            }
        }).show();
    }

    /**
     * 判断聊天内容
     */
    private boolean isWithinLimit(String message) {
        // Only USER items count, both for the item total and for the character total, and the
        // new message is one of them.
        int questionCount = 1;
        int charCount = message.length();
        for (AskItem askItem : items) {
            if (askItem.getItemType() == AskItem.USER) {
                questionCount++;
                charCount += askItem.getMsg().length();
            }
        }
        // Both limits are inclusive. Example: with 99 USER items already listed, the new message
        // makes questionCount 100 and passes if all the characters total at most 1000. With 100
        // already listed it reaches 101 and fails.
        if (charCount <= 1000 && questionCount <= 100) {
            return true;
        }
        return false;
    }

    @Override
    public void loadData() {
        loadHistory();
    }

    private void loadHistory() {
        showLoading();
        // The request body comes from getMessageTip, and the history is read from data.msglist in
        // the reply.
        JSONObject request = ApiRequests.getInstance().getMessageTip();
        OK.signedPost(ApiRequests.getApiUrl(), request).execute(new OK.ResultCallback() {
            @Override
            public void onSuccess(boolean isFromCache, JSONObject response) {
                hideProgress();
                JSONObject data = response.getJSONObject("data");
                JSONArray array = data.getJSONArray("msglist");
                // A missing or empty msglist leaves the list as it is. Loaded items are appended,
                // so any USER items count toward the limit and the submit check.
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

    /**
     * super is not called, so the system back key goes through the same check as the title back
     * button.
     */
    @Override
    public void onBackPressed() {
        exitWithConfirm();
    }


    /**
     * Asks before leaving only when at least one USER item exists and nothing has been sent yet.
     * Otherwise it finishes at once. Example: a screen holding only TIP items, or one that has
     * already been submitted, closes directly.
     */
    private void exitWithConfirm() {
        int questionCount = 0;
        for (AskItem item : items) {
            if (item.getItemType() == AskItem.USER) {
                questionCount++;
            }
        }
        if (questionCount > 0 && !finished) {
            MessageDialog.create(this).setMessage(getString(R.string.tishi)).setOkButton(getString(R.string.queding), new MessageDialog.OnPositiveClickListener() {
                @Override
                public void onClick() {
                    AskChatActivity.this.finish();
                }
            }).setNoButton(getString(R.string.quxiao), new MessageDialog.OnNegativeClickListener() {
                @Override
                public void onClick() {
                }
            }).show();
        } else {
            AskChatActivity.this.finish();
        }
    }

}
