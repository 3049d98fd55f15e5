/*
 * Shows AskItems as a chat, inflating one of three row layouts according to each item's type. The
 * constructor registers a layout for each type. BaseMultiItemQuickAdapter then picks the layout
 * from getItemType and calls convert, which routes to bindItem.
 */
package com.caldanix.luca.activity.wenwen.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldanix.luca.R;
import com.caldanix.luca.activity.wenwen.adapter.bean.AskItem;

import java.util.List;

public class ChatAdapter extends BaseMultiItemQuickAdapter<AskItem,BaseViewHolder> {

    public ChatAdapter(List<AskItem> data) {
        super(data);
        addItemType(AskItem.USER, R.layout.adapter_chat_me);
        addItemType(AskItem.MIGUEL, R.layout.adapter_chat_you);
        addItemType(AskItem.TIP,R.layout.adapter_chat_tip);
    }

    @Override
    protected void convert(BaseViewHolder holder, AskItem item) {
        bindItem(holder, item);
    }

    protected void bindItem(BaseViewHolder holder,AskItem item){
        // The holder's view type equals the item's type. USER and MIGUEL layouts both fill
        // chat_content, and the TIP layout fills tip_message. A type with no registered layout
        // matches no case, so nothing is set.
        switch (holder.getItemViewType()){
            case AskItem.USER:
                holder.setText(R.id.chat_content,item.getMsg());
                break;
            case AskItem.MIGUEL:
                holder.setText(R.id.chat_content,item.getMsg());
                break;
            case AskItem.TIP:
                holder.setText(R.id.tip_message,item.getMsg());
                break;
        }
    }

}
