/*
 * Runs a Google Play in-app purchase for an activity and then confirms it with the app's own
 * server. The constructor starts IabHelper setup, and a broadcast receiver for purchase updates is
 * registered only after setup succeeds; each update triggers an inventory query. startPurchase
 * records the server order id and launches the billing flow, and the activity must feed the result
 * back through handleActivityResult. From there purchaseFinishedListener asks the helper to
 * verify, verifyListener passes the purchase to verifyPurchase, and a server rejection offers a
 * retry dialog. release unregisters the receiver and disposes the helper.
 */
package com.caldanix.luca.activity.pay.utils;

import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.netcallback.OK;
import com.ixletro.engine.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.caldanix.luca.R;
import com.caldanix.luca.activity.mine.FeedbackActivity;
import com.caldanix.luca.api.ApiRequests;
import com.caldanix.luca.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/** 谷歌支付帮助管理类 */
public class GooglePayManager implements PurchaseUpdateReceiver.PurchaseUpdateListener {

  /**
   * Created in setupIabHelper and set to null by release, so purchase, update and result calls
   * belong between construction and release.
   */
  private IabHelper helper;
  private BaseActivity activity;
  /**
   * Server order id from the latest startPurchase; verifyPurchase sends it as "id" so the server
   * can match the Google purchase to its own order.
   */
  private String pendingOrderId;
  // 谷歌支付公钥
  private String publicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
  /** 谷歌客户端发送回调 */
  IabHelper.OnPurchaseFinishedListener purchaseFinishedListener =
      new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult paramIabResult, Purchase paramPurchase) {
          // The progress shown when the flow was launched is hidden first, whatever the outcome.
          activity.hideProgress();
          if (paramIabResult.isFailure()) {
            ToastUtils.showToast(activity.getString(R.string.err_pay));
            return;
          } else {
            ToastUtils.showToast(activity.getString(R.string.pay_ok));
              try {
                  // Verification runs asynchronously and reports to verifyListener, and the
                  // progress text covers the wait.
                  helper.verifyPurchase(paramPurchase, verifyListener);
                  activity.showProgress(activity.getString(R.string.yanzheng));
              } catch (IabHelper.IabAsyncInProgressException e) {
              }
          }
        }
      };

  /** 创建并初始化谷歌支付 */
  public GooglePayManager(BaseActivity activity) {
    this.activity = activity;
    setupIabHelper();
  }

  /** 验证从谷歌接口中获取到的订单结果 */
  IabHelper.OnVerifyListener verifyListener =
      new IabHelper.OnVerifyListener() {
        @Override
        public void onVerify(Purchase purchase, IabResult result) {
            activity.hideProgress();
          if (result.isSuccess()) {
            // Passing a null order makes verifyPurchase build the server request from this
            // purchase and pendingOrderId.
            verifyPurchase(purchase, null);
            ToastUtils.showToast(activity.getString(R.string.yanzheng_ok));
          } else {
            ToastUtils.showToast(activity.getString(R.string.yanzheng_err));
          }
        }
      };

  IabHelper.OnConsumeFinishedListener consumeListener =
      new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(IabResult paramIabResult, Inventory paramInventory) {}
      };

  /**
   * Request code for the billing activity; Android hands it back to the activity's
   * onActivityResult, and the activity must pass it on to handleActivityResult.
   */
  private static final int REQUEST_CODE_PURCHASE = 10001;

  /**
   * 发起支付
   *
   * @param sku 谷歌商品ID
   * @param orderId 我司订单ID
   */
  public void startPurchase(String sku, String orderId) {
    try {
      // Any nonzero value from this check stops the purchase before pendingOrderId is changed.
      if (com.google.android.gms.common.c.a().a(activity) != 0) {
        ToastUtils.showToast(activity.getString(R.string.gengxinerr));
      } else {
        pendingOrderId = orderId;
        // If helper setup has not finished, no flow is launched and the tip_login_google message
        // is shown instead.
        if (helper.setupDone) {
          helper.launchPurchaseFlow(activity, sku, REQUEST_CODE_PURCHASE, purchaseFinishedListener, "");
          activity.showProgress(activity.getString(R.string.paying));
        } else {
          ToastUtils.showToast(activity.getString(R.string.tip_login_google));
        }
      }
    } catch (IabHelper.IabAsyncInProgressException e) {
      e.printStackTrace();
    }
  }

  /**
   * 向后台服务器验证支付结果
   *
   * @param p 谷歌订单
   * @param order 包含订单信息的json数据内容
   */
  private void verifyPurchase(Purchase p, JSONObject order) {
    // A null order means a fresh purchase. The request is built from pendingOrderId, the purchase
    // SKU and the purchase converted to JSON, and it is also given to verifyPayGoogle. On a retry
    // the saved order is passed in, so this block is skipped and the same request is sent again.
    if (order == null) {
      order = new JSONObject();
      order.put("id", pendingOrderId);
      order.put("google_id", p.getSku());
      order.put("product", JSON.toJSON(p));
      ApiRequests.getInstance().verifyPayGoogle(order);
    }
    activity.showLoading();
    // A final copy lets both callbacks hand the exact same request to the retry dialog.
    final JSONObject order2 = order;
    OK.signedPost(ApiRequests.getApiUrl(), order)
        .execute(
            new OK.ResultCallback() {
              @Override
              public void onSuccess(boolean b, JSONObject resp) {

                // Only is_ok equal to 1 counts as paid; any other value, including a missing one
                // read as 0, leads to the retry dialog.
                if (resp.getJSONObject("data").getIntValue("is_ok") == 1) {
                  List<String> pageList = new ArrayList<>();
                  pageList.add("wenwen_pay");
                  pageList.add("go_pay");
                  pageList.add("click_pay");
                  pageList.add("pay_lubi_ok");
                  // Sends the four page names to Umeng analytics before the activity closes.
                  MobclickAgent.onEvent(activity, pageList, 4, "");
                  ToastUtils.showToast(activity.getString(R.string.pay_over));
                  activity.finish();
                } else {
                  ToastUtils.showToast(activity.getString(R.string.pay_error));
                  showRetryDialog(order2);
                }
                activity.hideProgress();
              }

              @Override
              public void onError(JSONObject data, String msg) {
                activity.hideProgress();
                ToastUtils.showToast(activity.getString(R.string.pay_error));
                showRetryDialog(order2);
              }
            });
  }

  /**
   * 提示支付结果失败后提供重试选项
   *
   * @param order 包含订单信息的json数据内容
   */
  private void showRetryDialog(final JSONObject order) {
    MessageDialog.create(activity)
        .setDialogTitle(activity.getString(R.string.gengxinerr))
        .setMessage(activity.getString(R.string.ti_pay))
        .setOkButton(
            activity.getString(R.string.pay_chongshi),
            new MessageDialog.OnPositiveClickListener() {
              @Override
              public void onClick() {
                // Passing null for the purchase works here because order is already filled, so
                // verifyPurchase never reads the purchase.
                verifyPurchase(null, order);
              }
            })
        .setNoButton(
            activity.getString(R.string.pay_go_feed),
            new MessageDialog.OnNegativeClickListener() {
              @Override
              public void onClick() {
                activity.startActivity(new Intent(activity, FeedbackActivity.class));
              }
            })
        .show();
  }

  /**
   * 初始化IabHelper
   *
   * <p>初始化成功后注册购买更新的广播接收器
   */
  private void setupIabHelper() {
    helper = new IabHelper(activity, publicKey);
    helper.enableDebugLogging(true);
    helper.startSetup(
        new IabHelper.OnIabSetupFinishedListener() {
          @Override
          public void onIabSetupFinished(IabResult paramIabResult) {
            // The receiver is registered only when setup succeeds and release has not already
            // cleared the helper, so receiver may still be null later.
            if (paramIabResult.isSuccess() && helper != null) {
              receiver = new PurchaseUpdateReceiver(GooglePayManager.this);
              IntentFilter iFilter = new IntentFilter(PurchaseUpdateReceiver.ACTION_PURCHASES_UPDATED);
              activity.registerReceiver(receiver, iFilter);
            }
          }
        });
  }
  /** 接受回调 */
  private PurchaseUpdateReceiver receiver;

  public void release() {
    // receiver stays null when setup failed, and this check avoids unregistering a receiver that
    // was never registered.
    if (receiver != null) activity.unregisterReceiver(receiver);
    if (helper != null) {
      try {
        helper.dispose();
      } catch (IabHelper.IabAsyncInProgressException e) {
        e.printStackTrace();
      }
    }
    helper = null;
  }

  @Override
  public void onPurchasesUpdated() {
    // 购买更新时重新查询库存
    try {
      // Each purchase-update broadcast starts a new inventory query through the helper.
      helper.queryInventoryAsync(consumeListener);
    } catch (IabHelper.IabAsyncInProgressException ignored) {}
  }

  /**
   * 处理订单返回的结果
   * @param requestCode 回调代码
   * @param resultCode  返回值
   * @param data        数据
   */
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    // The activity must forward its onActivityResult here so the helper can complete a flow
    // started by startPurchase.
    if (helper.handleActivityResult(requestCode, resultCode, data)) {
      // successfully passing the result to IabHelper handling
    } else {
      // we did not handle the result
    }
  }
}
