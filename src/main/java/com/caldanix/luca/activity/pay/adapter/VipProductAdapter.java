/*
 * Binds each VIP product JSON object to a row of adapter_product_vip_item in the same way as the
 * plain product list. One selected index is held by the adapter, and a change to it redraws every
 * row. convert casts each item to JSONObject, and bindVipProduct then fills the name, the tip and
 * the price.
 */
package com.caldanix.luca.activity.pay.adapter;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixletro.engine.util.StringUtils;
import com.caldanix.luca.R;
import com.caldanix.luca.utils.RegionUtils;

import java.util.List;

public class VipProductAdapter extends BaseQuickAdapter {

  /**
   * Index of the highlighted row; 0 marks the first product as chosen until setSelectedPosition is
   * called.
   */
  private int selectedPosition = 0;

  public VipProductAdapter(List data) {
    super(R.layout.adapter_product_vip_item, data);
  }

  @Override
  protected void convert(BaseViewHolder baseViewHolder, Object item) {
    bindVipProduct(baseViewHolder, (JSONObject) item);
  }

  public void setSelectedPosition(int position) {
    selectedPosition = position;
    notifyDataSetChanged();
  }

  protected void bindVipProduct(BaseViewHolder helper, JSONObject product) {
    int position = helper.getAdapterPosition();
    if (position == selectedPosition) {
      helper.setImageResource(R.id.select_item, R.drawable.product_select);
    } else {
      helper.setImageResource(R.id.select_item, R.drawable.product_un_select);
    }
    helper.setText(
        R.id.product_name,
        product.getIntValue("look_vip") + mContext.getString(R.string.kankan_meishu));
    String tipMessage = product.getString("tip_message");
    // The tip is shown only when tip_message is non-empty; otherwise the view is hidden, so a
    // recycled row does not keep another product's tip.
    if (!StringUtils.isEmpty(tipMessage)) {
      helper.setText(R.id.tip_product, tipMessage);
      helper.setVisible(R.id.tip_product, true);
    } else {
      helper.setVisible(R.id.tip_product, false);
    }
    // Uses the same price format as the plain list, e.g. 30 becomes "30￥" in China and "30USD"
    // elsewhere.
    helper.setText(R.id.money_str, product.getIntValue("price") + (RegionUtils.isChina() ? "￥" : "USD"));
  }
}
