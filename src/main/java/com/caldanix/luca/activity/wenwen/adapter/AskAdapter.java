/*
 * Binds each AskItem to the single R.layout.adapter_ask_from row, setting a label and colours by
 * the item's type and then its message text. BaseQuickAdapter calls convert once per row it shows,
 * and convert hands the work to bindItem.
 */
package com.caldanix.luca.activity.wenwen.adapter;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldanix.luca.R;
import com.caldanix.luca.activity.wenwen.adapter.bean.AskItem;

import java.util.List;

public class AskAdapter extends BaseQuickAdapter<AskItem,BaseViewHolder> {


    public AskAdapter(List<AskItem>data) {
        super(R.layout.adapter_ask_from, data);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, AskItem item) {
        bindItem(viewHolder,item);
    }

    protected void bindItem(BaseViewHolder holder,AskItem item) {
        // A USER row gets the R.string.my label with the tongyi_lv colour on line_xian and the
        // nick. A MIGUEL row gets luca_ask_zbs with qishi_zi. Any other type, such as TIP, takes
        // neither branch and only has its message set.
        if(item.getType() == AskItem.USER){
            holder.setText(R.id.user_nick,mContext.getString(R.string.my));
            holder.getView(R.id.line_xian).setBackgroundColor(ContextCompat.getColor(mContext, R.color.tongyi_lv));
            holder.setTextColor(R.id.user_nick,ContextCompat.getColor(mContext, R.color.tongyi_lv));
        }else if(item.getType() == AskItem.MIGUEL){
            holder.setText(R.id.user_nick,mContext.getString(R.string.luca_ask_zbs));
            holder.getView(R.id.line_xian).setBackgroundColor(ContextCompat.getColor(mContext, R.color.qishi_zi));
            holder.setTextColor(R.id.user_nick,ContextCompat.getColor(mContext, R.color.qishi_zi));
        }

        holder.setText(R.id.input_wenwen,item.getMsg());
    }
}
