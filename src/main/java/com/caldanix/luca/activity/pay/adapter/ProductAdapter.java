/*
 * Binds each product JSON object to a row of adapter_product_item and marks one row as selected
 * with a check image. The selection is a single index held by the adapter, and setSelectedPosition
 * changes it and redraws every row. convert casts each item to JSONObject, and bindProduct then
 * fills the name, the optional tip and the price.
 */
package com.caldanix.luca.activity.pay.adapter;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldanix.luca.R;
import com.caldanix.luca.utils.RegionUtils;

import java.util.List;

public class ProductAdapter extends BaseQuickAdapter {

  /**
   * Index of the highlighted row; starting at 0 makes the first product appear chosen before any
   * tap.
   */
  private int selectedPosition = 0;

  public ProductAdapter(List data) {
    super(R.layout.adapter_product_item, data);
  }

  @Override
  protected void convert(BaseViewHolder baseViewHolder, Object item) {
    bindProduct(baseViewHolder, (JSONObject) item);
  }

  public void setSelectedPosition(int position) {
    selectedPosition = position;
    // A full refresh is needed because both the old and the new selected rows must swap their
    // images.
    notifyDataSetChanged();
  }

  protected void bindProduct(BaseViewHolder helper, JSONObject product) {
    int position = helper.getAdapterPosition();
    if (position == selectedPosition) {
      helper.setImageResource(R.id.select_item, R.drawable.product_select);
    } else {
      helper.setImageResource(R.id.select_item, R.drawable.product_un_select);
    }
    helper.setText(
        R.id.product_name,
        String.format(mContext.getString(R.string.luca_meishu), product.getIntValue("luca_num")));
    // getIntValue returns 0 for a missing key, so the tip row stays hidden when zeng_look is
    // absent or zero.
    if (product.getIntValue("zeng_look") > 0) {
      helper.setText(
          R.id.tip_product,
          String.format(mContext.getString(R.string.zengsong), product.getIntValue("zeng_look")));
      helper.setVisible(R.id.tip_product, true);
    } else {
      helper.setVisible(R.id.tip_product, false);
    }
    // The currency text follows the number, e.g. a price of 30 shows "30￥" in China and "30USD"
    // elsewhere.
    helper.setText(R.id.money_str, product.getIntValue("price") + (RegionUtils.isChina() ? "￥" : "USD"));
  }
}
