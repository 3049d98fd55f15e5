/*
 * Binds fortune items, each a JSONObject, to rows that show a title, a score as both percentage
 * text and progress bar fill, and a message.
 */
package com.caldanix.luca.activity.mine.adapter;

import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldanix.luca.R;

import java.util.List;

public class FortuneAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (JSONObject) item);
    }

    public FortuneAdapter(List data) {
        super(R.layout.item_fortune_layout, data);
    }

    protected void bindItem(BaseViewHolder helper, JSONObject item) {

        helper.setText(R.id.type_name, item.getString("type_title"));
        // score must be a decimal integer string, or parseInt throws. For example, "75" shows
        // "75%" and fills the bar to 75 of its maximum.
        int progressValue = Integer.parseInt(item.getString("score"));
        helper.setText(R.id.dete_dtr, progressValue + "%");
        ProgressBar progressBar = helper.getView(R.id.progress_bar);
        progressBar.setProgress(progressValue);
        helper.setText(R.id.custom_message, item.getString("message"));
    }

}
