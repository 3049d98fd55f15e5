/*
 * Forwards each broadcast it receives to one listener and passes on no data from the intent.
 * GooglePayManager registers it for ACTION_PURCHASES_UPDATED once billing setup succeeds.
 */
package com.caldanix.luca.activity.pay.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 监听谷歌支付回调事件的接收器 */
public class PurchaseUpdateReceiver extends BroadcastReceiver {

  public interface PurchaseUpdateListener {
    /** 谷歌购买更新事件 */
    void onPurchasesUpdated();
  }

  private final PurchaseUpdateListener listener;

  public PurchaseUpdateReceiver(PurchaseUpdateListener listener) {
    this.listener = listener;
  }

  /** 购买更新广播的Action */
  public static final String ACTION_PURCHASES_UPDATED =
      "com.android.vending.billing.PURCHASES_UPDATED";

  @Override
  public void onReceive(Context context, Intent intent) {
    // With a null listener every broadcast is ignored.
    if (listener != null) {
      listener.onPurchasesUpdated();
    }
  }
}
