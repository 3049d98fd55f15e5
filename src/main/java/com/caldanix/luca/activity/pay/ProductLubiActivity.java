/*
 * Lists purchasable products from the API and pays for the selected one. initViews builds the list
 * with a footer holding the pay button and, when the gcmtype string resource is "china", a
 * WeChat/Alipay selector; loadData then creates the GooglePayManager and fills the list. On pay,
 * the product at selectedIndex goes either to a signed order request whose order_info is handed to
 * Alipay or WeChat, or to a Google purchase. The click handlers write payType and selectedIndex,
 * and the pay path reads them.
 */
package com.caldanix.luca.activity.pay;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixletro.engine.JoyApplication;
import com.ixletro.engine.base.BaseActivity;
import com.ixletro.engine.netcallback.OK;
import com.ixletro.engine.util.ToastUtils;
import com.ixletro.engine.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.caldanix.luca.R;
import com.caldanix.luca.activity.pay.adapter.ProductAdapter;
import com.caldanix.luca.activity.pay.utils.AlipayHelper;
import com.caldanix.luca.activity.pay.utils.GooglePayManager;
import com.caldanix.luca.activity.pay.utils.WechatPayHelper;
import com.caldanix.luca.api.ApiRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 充值路币
 *
 */
public class ProductLubiActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * The adapter is built on this same list instance, so loadProducts only appends to it and
     * calls notifyDataSetChanged.
     */
    private ArrayList<JSONObject> productList;
    /**
     * Index into productList; it starts at 0, so the first product is bought if the user never
     * taps one.
     */
    private int selectedIndex;
    private ProductAdapter adapter;
    private Button payButton;
    private GooglePayManager googlePayHelper;
    private View bottomView;
    private LinearLayout chinaView;
    private RelativeLayout weixinLayout, aliLayout;
    private ImageView weixinRadio, aliRadio;
    /**
     * True only when gcmtype is exactly "china"; it decides whether the domestic selector is shown
     * and which payment path the pay button takes.
     */
    private boolean isChinaRegion = false;
    // 2 = WeChat Pay, 1 = Alipay
    private int payType = 2;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_product_lubi);
        setTitleText(getString(R.string.chongzhi_lubi));

        isChinaRegion = JoyApplication.getAppContext().getString(R.string.gcmtype).equals("china");
        // The pay controls come from a separate layout added as the list footer, so they scroll in
        // after the last product.
        bottomView = ViewUtils.inflateView(this, R.layout.pay_bottom_view);

        recyclerView = ViewUtils.findViewInActivity(this, R.id.lubi_list);
        payButton = ViewUtils.findViewInView(bottomView, R.id.btn_pay);
        chinaView = ViewUtils.findViewInView(bottomView, R.id.china_view);
        chinaView.setVisibility(isChinaRegion ? View.VISIBLE : View.GONE);
        weixinLayout = ViewUtils.findViewInView(bottomView, R.id.select_weixin);
        aliLayout = ViewUtils.findViewInView(bottomView, R.id.select_ali);
        weixinRadio = ViewUtils.findViewInView(bottomView, R.id.weixin_radio);
        aliRadio = ViewUtils.findViewInView(bottomView, R.id.ali_radio);

        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The radio state is just two images; the tap swaps them and stores the choice in
                // payType, which submitOrder reads when the order is sent.
                weixinRadio.setImageResource(R.drawable.check_lv);
                aliRadio.setImageResource(R.drawable.check_bai);
                payType = 2;
            }
        });

        aliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinRadio.setImageResource(R.drawable.check_bai);
                aliRadio.setImageResource(R.drawable.check_lv);
                payType = 1;
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        productList = new ArrayList<>();
        selectedIndex = 0;
        adapter = new ProductAdapter(productList);
        adapter.openLoadAnimation();
        adapter.addFooterView(bottomView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The same index is used by the pay button, so the highlighted row is the one
                // bought.
                selectedIndex = position;
                ProductLubiActivity.this.adapter.setSelectedPosition(selectedIndex);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> events = new ArrayList<String>();
                events.add("wenwen_pay");
                events.add("go_pay");
                events.add("click_pay");
                // Reports an analytics event from the three names in order, with selectedIndex as
                // the numeric value and an empty label.
                MobclickAgent.onEvent(ProductLubiActivity.this, events, selectedIndex, "");
                JSONObject product = productList.get(selectedIndex);
                // The Google branch passes both the Google product id and the server product id.
                if (isChinaRegion) {
                    submitOrder(product.getString("id"));
                } else {
                    googlePayHelper.startPurchase(product.getString("google_pay_id"), product.getString("id"));
                }
            }
        });
    }

    /**
     * Posts a signed order for productId with the current payType. For payType 1 order_info is
     * read as a string for Alipay; otherwise it is read as a JSON object for WeChat. A missing
     * data or order_info key, or a request error, only shows the failure toast.
     */
    private void submitOrder(String productId) {
        JSONObject params = new JSONObject();
        params.put("product_id", productId);
        params.put("pay_type", payType);
        // goPayOrder receives the same object that is sent on the next line. It has to stay before
        // OK.signedPost for anything it adds to reach the request.
        ApiRequests.getInstance().goPayOrder(params);
        OK.signedPost(ApiRequests.getApiUrl(), params).execute(new OK.ResultCallback() {

            @Override
            public void onSuccess(boolean isFromCache, JSONObject result) {
                if (result.containsKey("data")) {
                    JSONObject data = result.getJSONObject("data");
                    if (data.containsKey("order_info")) {
                        if (payType == 1) {
                            AlipayHelper.getInstance().pay(ProductLubiActivity.this, data.getString("order_info"), new AlipayHelper.PayCallback() {
                                @Override
                                public void onPayResult(Map<String, String> payResult) {
                                    // Only resultStatus "9000" counts as success and closes the
                                    // screen; any other value, or none, shows the failure toast
                                    // and keeps the user here.
                                    if (TextUtils.equals(payResult.get("resultStatus"), "9000")) {
                                        ToastUtils.showToast("支付成功");
                                        ProductLubiActivity.this.finish();
                                    } else {
                                        ToastUtils.showToast("支付失败");
                                    }
                                }
                            });
                        } else {
                            // No toast and no finish on this branch; the WeChat helper receives
                            // the order object and nothing here waits for its result.
                            WechatPayHelper.getInstance().pay(ProductLubiActivity.this, data.getJSONObject("order_info"));
                        }
                    } else {
                        ToastUtils.showToast("支付失败");
                    }
                } else {
                    ToastUtils.showToast("支付失败");
                }
            }

            @Override
            public void onError(JSONObject error, String msg) {
                ToastUtils.showToast("支付失败");
            }
        });
    }

    @Override
    public void loadData() {
        // The pay button, onActivityResult and onDestroy all use this manager, so they depend on
        // loadData having run.
        googlePayHelper = new GooglePayManager(this);
        loadProducts();
    }

    private void loadProducts() {
        showLoading();
        // The request body comes from getBuyLuca; the loading state opened just before is closed
        // on both success and error.
        OK.signedPost(ApiRequests.getApiUrl(), ApiRequests.getInstance().getBuyLuca()).execute(new OK.ResultCallback() {
            @Override
            public void onSuccess(boolean isFromCache, JSONObject result) {
                hideProgress();
                JSONObject data = result.getJSONObject("data");
                JSONArray array = data.getJSONArray("list");
                // Without a list key nothing is added and the pay button is hidden; otherwise
                // items are appended in server order.
                if (array == null) {
                    payButton.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < array.size(); i++) {
                        productList.add(array.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(JSONObject error, String msg) {
                hideProgress();
                ToastUtils.showToast(getString(R.string.request_error));
                payButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        googlePayHelper.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so GooglePayManager receives the result of the purchase flow it started.
        googlePayHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
