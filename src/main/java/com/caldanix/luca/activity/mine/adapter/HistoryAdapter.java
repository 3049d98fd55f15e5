/*
 * Binds HistoryBean rows in two layouts, one per history type, choosing the layout from each
 * bean's item type and filling it from the bean's JSON data.
 */
package com.caldanix.luca.activity.mine.adapter;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldanix.luca.R;
import com.caldanix.luca.activity.mine.adapter.bean.HistoryBean;

import java.util.List;

public class HistoryAdapter extends BaseMultiItemQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (HistoryBean) item);
    }

    public HistoryAdapter(List data) {
        super(data);
        // A bean's type must be SEE or ASK, the only two view types registered here.
        addItemType(HistoryBean.SEE, R.layout.adapter_see_item);
        addItemType(HistoryBean.ASK, R.layout.adapter_ask_item);
    }

    protected void bindItem(BaseViewHolder helper, HistoryBean bean) {
        JSONObject jsonObject = bean.getData();
        String question;
        // The view type equals the bean's item type, so the fields read in each branch match the
        // layout that was inflated.
        switch (helper.getItemViewType()) {
            case HistoryBean.SEE:
                // type_too must be an object in the data, since getString is called on it
                // directly.
                String typeToo = jsonObject.getJSONObject("type_too").getString("type_too_name");
                String timeValue = jsonObject.getString("time");
                helper.setText(R.id.xiaofenlei, typeToo);
                helper.setText(R.id.date_time, timeValue);
                int isPay = jsonObject.getIntValue("ispay");
                // Any nonzero ispay shows the suo_guan image; 0 or a missing field shows the
                // suo_kai image.
                if (isPay != 0) {
                    helper.setImageResource(R.id.is_suo, R.mipmap.suo_guan);
                } else {
                    helper.setImageResource(R.id.is_suo, R.mipmap.suo_kai);
                }
                question = jsonObject.getString("question_detail");
                helper.setText(R.id.kankan_name, question);
                break;
            case HistoryBean.ASK:
                int status = jsonObject.getIntValue("wenwen_status");
                // Status 1 and status 2 each get an icon, and any other status clears it, so a
                // recycled row does not keep an earlier icon.
                if (status == 1) {
                    helper.setImageResource(R.id.image_zhuangt, R.mipmap.logding);
                } else if (status == 2) {
                    helper.setImageResource(R.id.image_zhuangt, R.mipmap.daan);
                } else {
                    helper.setImageBitmap(R.id.image_zhuangt, null);
                }
                question = jsonObject.getString("date_time");
                helper.setText(R.id.date_time, question);
                break;
        }

    }

}
