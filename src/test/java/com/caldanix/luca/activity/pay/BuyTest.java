/*
 * Drives the purchase screens under Robolectric against the local TestServer and stubbed payment
 * SDKs. It checks product rows, the selection icons, the region-dependent pay-method panel and the
 * toast each pay outcome produces. Each UI test starts the server, often logs in, builds an
 * activity and waits on the product list before clicking; list and payAndAwait poll so that
 * asynchronous loads and pay callbacks have settled before any assert. The PayTask, WXAPIFactory
 * and BillingServiceStub stubs are armed as paid just before the click that should see it. The
 * last two tests call the API directly to see which Google claims earn coins, and how the Alipay
 * result parser keeps its keys.
 */
package com.caldanix.luca.activity.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.vending.billing.BillingServiceStub;
import com.caldanix.luca.R;
import com.caldanix.luca.TestServer;
import com.caldanix.luca.activity.pay.utils.AlipayHelper;
import com.caldanix.luca.activity.pay.utils.PurchaseUpdateReceiver;
import com.caldanix.luca.api.ApiRequests;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

import static com.caldanix.luca.activity.wenwen.AskTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    /**
     * Waits up to 5000 ms until the product list holds four children, then returns that same
     * ViewGroup so callers can read rows by child index; clicking pay before this can hit an empty
     * list.
     */
    private static ViewGroup list(Activity a) throws Exception {
        ViewGroup list = a.findViewById(R.id.lubi_list);
        TestServer.await(() -> list.getChildCount() == 4, 5000); // three products and the pay footer
        return list;
    }

    /**
     * Returns null instead of the text when the TextView is not VISIBLE, so assertNull can tell a
     * hidden tip from an empty one; row is the list child index, and id is the view inside that
     * row.
     */
    private static String text(ViewGroup list, int row, int id) {
        TextView v = list.getChildAt(row).findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    /**
     * Asks the drawable's shadow which resource it was created from, so tests compare R.drawable
     * ids rather than Drawable instances.
     */
    private static int icon(ViewGroup list, int row) {
        ImageView v = list.getChildAt(row).findViewById(R.id.select_item);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * True when any message logged under the IabHelper tag contains part; this is how
     * billing-helper steps that leave nothing on screen are observed, and the logs build up until
     * ShadowLog.clear is called.
     */
    private static boolean logged(String part) {
        return ShadowLog.getLogsForTag("IabHelper").stream().anyMatch(l -> l.msg.contains(part));
    }

    /**
     * The toast record is reset first, so a toast from an earlier payment cannot end the wait;
     * only a latest toast exactly equal to toast ends it within 5000 ms.
     */
    private static void payAndAwait(Activity a, String toast) throws Exception {
        ShadowToast.reset();
        a.findViewById(R.id.btn_pay).performClick();
        TestServer.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void vipListSelectsARowAndAnUnpaidGooglePurchaseFails() throws Exception {
        TestServer.start();
        Activity a = Robolectric.buildActivity(ProductVipActivity.class).setup().get();
        ViewGroup list = list(a);
        assertEquals("90天看看会员", text(list, 1, R.id.product_name));
        assertEquals("90 天畅看，平均每天更划算", text(list, 1, R.id.tip_product));
        assertEquals("15USD", text(list, 1, R.id.money_str));
        assertEquals(R.drawable.product_select, icon(list, 0));
        // Row 0 starts selected; clicking row 2 moves the select drawable to it and unselects row
        // 0, so only one row is marked at a time.
        list.getChildAt(2).performClick();
        assertEquals(R.drawable.product_un_select, icon(list, 0));
        assertEquals(R.drawable.product_select, icon(list, 2));
        // Without the mcc460 qualifier the China pay panel stays GONE and pay goes to Google
        // billing; the log shows it launching luca_vip_365 for row 2, and the unarmed stub makes
        // it fail without closing the screen.
        assertEquals(View.GONE, a.findViewById(R.id.china_view).getVisibility());
        payAndAwait(a, "支付失败");
        assertTrue(logged("Launching purchase flow for luca_vip_365"));
        assertFalse(a.isFinishing());
    }

    @Test
    @Config(qualifiers = "mcc460")
    public void coinsInChinaPayWithAlipayOrWechat() throws Exception {
        // The mcc460 qualifier sets the mobile country code that switches on the China flow:
        // china_view is visible with Alipay and WeChat choices, and prices are shown in yuan.
        TestServer.login(TestServer.start());
        Activity a = Robolectric.buildActivity(ProductLubiActivity.class).setup().get();
        ViewGroup list = list(a);
        assertEquals("1 鲁币", text(list, 0, R.id.product_name));
        // Row 0 has no gift tip, so its tip view is hidden and text returns null, while row 1
        // carries its bonus text.
        assertNull(text(list, 0, R.id.tip_product));
        assertEquals("赠送 7 次看看", text(list, 1, R.id.tip_product));
        assertEquals("3￥", text(list, 0, R.id.money_str));
        assertEquals(View.VISIBLE, a.findViewById(R.id.china_view).getVisibility());
        a.findViewById(R.id.select_ali).performClick();
        // Neither stub is armed, so Alipay and then WeChat both toast failure; WeChat stays
        // selected for the paid attempt that follows.
        payAndAwait(a, "支付失败");
        a.findViewById(R.id.select_weixin).performClick();
        payAndAwait(a, "支付失败");
        assertFalse(a.isFinishing());
        WXAPIFactory.setNextPayPaid(true);
        // With WeChat armed the pay click toasts success, yet the coin screen stays open, unlike
        // the Alipay VIP case below.
        payAndAwait(a, "支付成功");
        assertFalse(a.isFinishing());
    }

    @Test
    @Config(qualifiers = "mcc460")
    public void paidAlipayClosesTheScreen() throws Exception {
        TestServer.login(TestServer.start());
        Activity a = Robolectric.buildActivity(ProductVipActivity.class).setup().get();
        list(a);
        a.findViewById(R.id.select_ali).performClick();
        // Armed Alipay on the VIP screen toasts success and also finishes the activity.
        PayTask.setNextResultPaid(true);
        payAndAwait(a, "支付成功");
        assertTrue(a.isFinishing());
    }

    @Test
    public void paidGooglePurchaseFailsTheSignatureCheckAndIsNeverSentToTheServer() throws Exception {
        ApiServer server = TestServer.start();
        String token = TestServer.login(server);
        // The controller is kept so the activity can be destroyed at the end, to check that its
        // receiver is removed.
        ActivityController<ProductLubiActivity> c = Robolectric.buildActivity(ProductLubiActivity.class).setup();
        Activity a = c.get();
        list(a);
        BillingServiceStub.setNextPurchasePaid(true);
        // The stub reports the purchase as paid, so 支付成功 is toasted first, but the client's
        // signature check then rejects it with 订单验证失败; settle gives any stray request time to land
        // before the balance is checked as still 0.
        payAndAwait(a, "订单验证失败");
        assertTrue(ShadowToast.showedToast("支付成功"));
        TestServer.settle(300);
        assertEquals(0, server.coins(token));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no retry dialog, progress hidden
        assertFalse(a.isFinishing());

        // Logs are cleared first, so the later logged check sees only output caused by this
        // broadcast.
        ShadowLog.clear();
        Intent update = new Intent(PurchaseUpdateReceiver.ACTION_PURCHASES_UPDATED);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(update));
        // While alive the screen has a receiver for the purchases-updated action, and the
        // broadcast makes it refresh the inventory; here that refresh fails and the -1003 response
        // is logged under IabHelper.
        a.sendBroadcast(update);
        TestServer.settle(100);
        assertTrue(logged("Error refreshing inventory (querying owned items). (response: -1003)"));
        // Destroying the activity must unregister the receiver, which the application shadow then
        // no longer reports.
        c.destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(update));
    }

    @Test
    public void serverCreditsOnlyATokenThatBillingIssuedAsPaidForThatSku() throws Exception {
        ApiServer server = TestServer.start();
        String token = TestServer.login(server);
        // Claims are built from this template in order: id, google_id, sku and token; a token the
        // billing stub never issued is answered with is_ok 0.
        String claim = "{id:%d,google_id:'%s',product:{sku:'%s',token:'%s'}}";
        JSONObject made = post(ApiRequests.getInstance().verifyPayGoogle(JSON.parseObject(
                String.format(claim, 23, "luca_coin_12", "luca_coin_12", "made-up-token"))));
        assertEquals(0, made.getIntValue("is_ok"));

        BillingServiceStub.setNextPurchasePaid(true);
        // With the stub armed, startPurchase records a paid luca_coin_5 purchase; getPurchases
        // returns purchase data as JSON strings, and the test takes the purchaseToken of the last
        // entry.
        BillingServiceStub.startPurchase(Robolectric.buildActivity(Activity.class).setup().get(), 1, "com.caldanix.luca", "luca_coin_5", "inapp", "");
        List<String> owned = BillingServiceStub.getPurchases(3, "com.caldanix.luca", "inapp")
                .getStringArrayList(BillingServiceStub.INAPP_PURCHASE_DATA_LIST);
        String issued = JSON.parseObject(owned.get(owned.size() - 1)).getString("purchaseToken");
        // A genuine token presented for a different sku, luca_coin_12 rather than the luca_coin_5
        // it was bought as, is refused and credits nothing.
        JSONObject other = post(ApiRequests.getInstance().verifyPayGoogle(JSON.parseObject(
                String.format(claim, 23, "luca_coin_12", "luca_coin_12", issued))));
        assertEquals(0, other.getIntValue("is_ok"));
        assertEquals(0, server.coins(token));
        // Both correct submissions answer is_ok 1, but the balance ends at 5, not 10, so a
        // repeated token is acknowledged without a second credit.
        for (int i = 0; i < 2; i++) {
            assertEquals(1, post(ApiRequests.getInstance().verifyPayGoogle(JSON.parseObject(
                    String.format(claim, 22, "luca_coin_5", "luca_coin_5", issued)))).getIntValue("is_ok"));
        }
        assertEquals(5, server.coins(token));
    }

    @Test
    public void alipayResultKeepsItsThreeKeys() {
        // PayResult keeps only resultStatus, memo and result, printed in that order with each
        // value in braces; an extra key is dropped, and a null map gives null for all three
        // instead of throwing.
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("result", "r");
        raw.put("memo", "m");
        raw.put("extra", "x");
        AlipayHelper.PayResult r = AlipayHelper.getInstance().new PayResult(raw);
        assertEquals("resultStatus={9000};memo={m};result={r}", r.toString());
        assertEquals("resultStatus={null};memo={null};result={null}",
                AlipayHelper.getInstance().new PayResult(null).toString());
    }
}
