/*
 * Binds each JSONObject in the data list to an adapter_look_more_item row. The row gets the
 * question text, a count of its uses, locked or unlocked styling from ispay, an optional sub-type
 * label and an image. convert casts every item, so the list must hold only JSONObjects.
 */
package com.caldanix.luca.adapter;

import android.support.v4.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixletro.engine.image.ImageLoader;
import com.ixletro.engine.util.StringUtils;
import com.caldanix.luca.R;

import java.util.List;

public class QuestionListAdapter extends BaseQuickAdapter {

    public QuestionListAdapter(List data) {
        super(R.layout.adapter_look_more_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindQuestion(helper, (JSONObject) item);
    }

    protected void bindQuestion(BaseViewHolder helper, JSONObject question) {

        String name = question.getString("question_detail");
        helper.setText(R.id.question_name, name);


        JSONArray questionUses = question.getJSONArray("question_uses");
        // A missing or null question_uses array shows as 0.
        int size = 0;
        if (questionUses != null) {
            size = questionUses.size();
        }
        // Appending "" turns the count into text, so it is displayed rather than passed as an int
        // id.
        helper.setText(R.id.user_num, size + "");




        // A missing ispay reads as 0 and gives the unlocked style; any nonzero value gives the
        // locked style.
        int isPay = question.getIntValue("ispay");
        // 是否付费
        if (isPay != 0) {
            // 加锁
            helper.setBackgroundRes(R.id.fu_ceng, R.drawable.kankan_bg_suo);
            helper.setImageResource(R.id.is_vip_icon, R.mipmap.suo_guan);
            helper.setVisible(R.id.is_vip_icon, true);
            helper.setTextColor(R.id.question_name, ContextCompat.getColor(mContext, R.color.text_lv_color));
        } else {
            // 未加锁
            helper.setBackgroundRes(R.id.fu_ceng, R.drawable.kankan_bg);
            helper.setImageResource(R.id.is_vip_icon, R.mipmap.suo_kai);
            helper.setVisible(R.id.is_vip_icon, false);
            helper.setTextColor(R.id.question_name, ContextCompat.getColor(mContext, R.color.text_colorw));
        }


        // The label shows only when type_too is a non-null object that contains type_too_name.
        // Both else branches hide it, so a reused row does not keep an earlier label.
        if (question.containsKey("type_too") && question.getJSONObject("type_too") != null) {
            if (question.getJSONObject("type_too").containsKey("type_too_name")) {
                helper.setVisible(R.id.too_type, true);

                String tooType = question.getJSONObject("type_too").getString("type_too_name");
                helper.setText(R.id.too_type, tooType);
            } else {
                helper.setVisible(R.id.too_type, false);
            }
        } else {
            helper.setVisible(R.id.too_type, false);
        }

        // 加载图片
        SimpleDraweeView image = helper.getView(R.id.image_ad_top);
        String questionImage = question.getString("question_image");
        // Null or empty image strings load with "", which the existing comment marks as the
        // default image. Otherwise the URL is loaded, and both branches go through the same loader
        // call.
        if (StringUtils.isEmpty(questionImage)) {
            // 设置默认图
            ImageLoader.loadImage(mContext, image, "");
        } else {
            // 设置网络图
            ImageLoader.loadImage(mContext, image, questionImage);
        }


        // The row's view carries its question object as its tag.
        helper.convertView.setTag(question);

    }
}
