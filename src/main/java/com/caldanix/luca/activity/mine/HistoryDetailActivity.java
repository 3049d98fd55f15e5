/*
 * Shows one history record's type name, question and answer text. They are taken from a
 * serializable "json" intent extra, which is converted to a fastjson JSONObject when the views are
 * built.
 */
package com.caldanix.luca.activity.mine;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.util.ViewUtils;
import com.caldanix.luca.R;

/**
 * 历史记录详情页
 */
public class HistoryDetailActivity extends BaseActivity{
    private TextView questionContentView;
    private TextView titleTypeView;
    private JSONObject detailJson;
    private TextView resultView;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_history_detail);
        setTitleText(getString(R.string.kankan_xiangqing));
        titleTypeView = ViewUtils.findViewInActivity(this, R.id.title_type);
        questionContentView = ViewUtils.findViewInActivity(this, R.id.question_content);
        resultView = ViewUtils.findViewInActivity(this, R.id.jieguo);
        // The extra must be present and must convert to a JSON object, because the text reads
        // below dereference it directly.
        detailJson = (JSONObject) JSON.toJSON(getIntent().getSerializableExtra("json"));
        titleTypeView.setText(detailJson.getString("type_name"));
        questionContentView.setText(detailJson.getString("question_name"));
        resultView.setText(detailJson.getString("answers_content"));
    }

    /**
     * Nothing to fetch here; all content comes from the intent.
     */
    @Override
    public void loadData() {

    }
}
