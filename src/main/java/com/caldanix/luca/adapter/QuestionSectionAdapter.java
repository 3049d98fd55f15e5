/*
 * Shows questions grouped under section headers. Header rows use adapter_look_home and show the
 * title from the item's data. Question rows use adapter_look_item and bind the JSON held in
 * SectionItem.t. The binding matches the plain question list, except that the too_type and youxia
 * views end up hidden on every question row.
 */
package com.caldanix.luca.adapter;

import android.support.v4.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixletro.engine.image.ImageLoader;
import com.ixletro.engine.util.StringUtils;
import com.caldanix.luca.R;
import com.caldanix.luca.section.SectionItem;

import java.util.List;

public class QuestionSectionAdapter extends BaseSectionQuickAdapter {

    public QuestionSectionAdapter(List data) {
        // The first layout is for question rows and the second for header rows.
        super(R.layout.adapter_look_item, R.layout.adapter_look_home, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every non-header entry must be a SectionItem, or the cast throws.
        bindQuestion(helper, (SectionItem) item);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, SectionEntity item) {
        bindHeader(helper, (SectionItem) item);
    }

    protected void bindQuestion(BaseViewHolder helper, SectionItem item) {

        // The question JSON sits in the entry's t field, while headers read their title through
        // getData().
        JSONObject question = item.t;
        String name = question.getString("question_detail");
        helper.setText(R.id.question_name, name);

        JSONArray questionUses = question.getJSONArray("question_uses");
        // A null question_uses array gives a count of 0.
        int size = 0;
        if (questionUses != null) {
            size = questionUses.size();
        }
        helper.setText(R.id.user_num, size + "");

        // A missing ispay reads as 0, which means unlocked; any other value locks the row.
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

        // This branch may set the label's text, but the line after it hides too_type regardless of
        // the outcome.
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
        helper.setVisible(R.id.too_type, false);
        // youxia is hidden on every question row.
        helper.setVisible(R.id.youxia, false);

        // 加载图片
        SimpleDraweeView image = helper.getView(R.id.image_ad_top);
        String questionImage = question.getString("question_image");
        // A null or empty image string is passed on as "", which the existing comment marks as the
        // default image.
        if (StringUtils.isEmpty(questionImage)) {
            // 设置默认图
            ImageLoader.loadImage(mContext, image, "");
        } else {
            // 设置网络图
            ImageLoader.loadImage(mContext, image, questionImage);
        }


        // The tag here is the whole SectionItem, while QuestionListAdapter tags the bare
        // JSONObject.
        helper.convertView.setTag(item);

    }

    protected void bindHeader(BaseViewHolder helper, SectionItem item) {

        // The header title comes from the title key of the section item's data object.
        String title = item.getData().getString("title");
        helper.setText(R.id.type_name, title);

        helper.convertView.setTag(item);

    }
}
