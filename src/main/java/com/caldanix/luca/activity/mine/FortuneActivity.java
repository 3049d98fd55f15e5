/*
 * Shows today's fortune as a header with the day's colour, number and date, above a list of
 * entries from "todayobj". The data comes from a "YUNSHI" string extra parsed in initViews. If
 * that is absent or fails to parse, loadData requests it from the server instead. showFortune
 * styles the header, then appends the entries to the list the adapter was built on and notifies
 * it. It needs the views and adapter that initViews creates.
 */
package com.caldanix.luca.activity.mine;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.netcallback.OK;
import com.ixletro.engine.util.DateUtils;
import com.ixletro.engine.util.Logger;
import com.ixletro.engine.util.ViewUtils;
import com.caldanix.luca.R;
import com.caldanix.luca.activity.mine.adapter.FortuneAdapter;
import com.caldanix.luca.api.ApiRequests;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FortuneActivity extends BaseActivity {

    private RecyclerView yunshiList;
    private FortuneAdapter adapter;
    /**
     * The same list object the adapter holds, so adding here and calling notifyDataSetChanged
     * updates the screen.
     */
    private List<JSONObject> items;
    private JSONObject fortuneJson;
    private RelativeLayout colorLayout;
    private RelativeLayout numberLayout;
    private View colorView;
    private TextView numberText;
    private TextView dateText;

    private View headView;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_fortune);
        setTitleText(getString(R.string.jinriyunshi));

        // Inflated without a parent because the adapter attaches it as the list header below.
        headView = LayoutInflater.from(this).inflate(R.layout.fortune_head_view, null);
        colorLayout = ViewUtils.findViewInView(headView, R.id.color_rela_relayout);
        numberLayout = ViewUtils.findViewInView(headView, R.id.number_rela_relayout);

        dateText = ViewUtils.findViewInView(headView, R.id.dete_dtr);
        colorView = ViewUtils.findViewInView(headView, R.id.color_view);
        numberText = ViewUtils.findViewInView(headView, R.id.number_text);

        yunshiList = ViewUtils.findViewInActivity(this, R.id.yunshi_list);
        items = new ArrayList<>();
        adapter = new FortuneAdapter(items);
        yunshiList.setLayoutManager(new LinearLayoutManager(this));
        yunshiList.setAdapter(adapter);
        adapter.addHeaderView(headView);
        String fortuneStr = getIntent().getStringExtra("YUNSHI");
        // A failed parse is swallowed and leaves fortuneJson null, which makes loadData fall back
        // to the server request.
        try {
            fortuneJson = JSON.parseObject(fortuneStr);
        } catch (Exception e) {

        }
    }

    private void showFortune() {
        // Entries are appended to items without clearing it first.
        JSONArray yunshiArray = fortuneJson.getJSONArray("todayobj");
        applyFortuneStyle(yunshiArray);

        for (int i = 0; i < yunshiArray.size(); i++) {
            items.add(yunshiArray.getJSONObject(i));
        }

        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("deprecation")
    private void applyFortuneStyle(JSONArray yunshiArray) {
        // day_colors is hex without the '#', e.g. "FF8800" → "#FF8800". Color.parseColor accepts
        // only six or eight hex digits and throws otherwise.
        int dayColor = Color.parseColor("#" + fortuneJson.getString("day_colors"));
        GradientDrawable circleDrawable = new GradientDrawable();
        circleDrawable.setShape(GradientDrawable.OVAL);
        circleDrawable.setColor(dayColor);
        // View.setBackground exists only from API 16 (JELLY_BEAN), so older versions use the
        // deprecated call, hence the suppression.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            colorView.setBackgroundDrawable(circleDrawable);
        else
            colorView.setBackground(circleDrawable);
        // Transparent fill with a 5 px stroke in the day colour and a 15 px corner radius draws an
        // outlined rounded box; one drawable instance backs both layouts.
        GradientDrawable rectDrawable = new GradientDrawable();
        rectDrawable.setColor(ContextCompat.getColor(this, android.R.color.transparent));
        rectDrawable.setCornerRadius(15);
        rectDrawable.setStroke(5, dayColor);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            colorLayout.setBackgroundDrawable(rectDrawable);
            numberLayout.setBackgroundDrawable(rectDrawable);
        } else {
            colorLayout.setBackground(rectDrawable);
            numberLayout.setBackground(rectDrawable);
        }
        // 数字颜色
        numberText.setTextColor(dayColor);
        // 数字
        numberText.setText(fortuneJson.getString("day_num"));
        // 日期
        String timeStr = yunshiArray.getJSONObject(0).getString("send_date");
        // send_date is in seconds and SimpleDateFormat needs milliseconds, e.g. "86400" →
        // 86400000.
        long sendDate = Long.parseLong(timeStr) * 1000;
        DateUtils.formatDate(sendDate);
        // Formats in the device's default time zone, so the shown day follows the phone's zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(formatter.format(sendDate));
    }

    private void requestTodayLuck() {
        OK.signedPost(ApiRequests.getApiUrl(), ApiRequests.getInstance().getTodayLuck()).execute(new
                OK.ResultCallback() {
                    @Override
                    public void onSuccess(boolean isFromCache, JSONObject jsonObject) {
                        // Logs the whole response body.
                        Logger.info(jsonObject.toJSONString());
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        if (dataObject == null)
                            showError(getString(R.string.request_error));
                        else {
                            // A reply marked newuser = 1 is shown as the request error and no
                            // fortune is drawn.
                            if (dataObject.containsKey("newuser") && dataObject.getIntValue("newuser") == 1)
                                showError(getString(R.string.request_error));
                            else {
                                // The server's data replaces fortuneJson and must carry the same
                                // keys the extra does: day_colors, day_num and todayobj.
                                fortuneJson = dataObject;
                                showFortune();
                            }
                        }

                    }

                    @Override
                    public void onError(JSONObject jsonObject, String error) {
                        Logger.error(error);
                        // Cleared so that a later loadData requests again instead of drawing stale
                        // data.
                        fortuneJson = null;
                        showError(getString(R.string.request_error));
                    }
                });
    }

    @Override
    public void loadData() {
        // Data from the intent takes precedence; the network is used only when there is none.
        if (fortuneJson != null) {
            showFortune();
        } else {
            requestTodayLuck();
        }
    }
}
