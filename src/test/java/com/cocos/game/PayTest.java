/*
 * Google Play pay with the server's orders, the products query and the order state. No store is
 * on this machine; where a test needs one that pays, it delivers the purchase to MyShop as Google
 * Play's purchase listener does.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dravitia.greenhatgp.R;
import com.dravitia.sdk.isdkplugin.common.PluginManager;
import com.dravitia.sdk.isdkplugin.servedshop.CheckOrderStateInfo;
import com.dravitia.sdk.isdkplugin.servedshop.CheckOrderStateResult;
import com.dravitia.sdk.isdkplugin.servedshop.params.ServedPayInfo;
import com.dravitia.sdk.isdkplugin.servedshop.params.ServedPayResult;
import com.dravitia.sdk.isdkplugin.shop.params.PayErrorCode;
import com.dravitia.sdk.isdkplugin.shop.params.PayErrorInfo;
import com.dravitia.sdk.plugins.gleesdk.GleeSDK;
import com.dravitia.sdk.plugins.googlepay.addons.MyShop;
import com.dravitia.sdklibs.server.protols.ServerOrderInfo;
import com.dravitia.sdklibs.tasks.ErrorInfo;
import com.dravitia.sdklibs.tasks.FTaskCallback;
import com.dravitia.sdklibs.tasks.TaskCallback;
import com.dravitia.sdklibs.tasks.TaskEventBundle;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Every test that gets past the login check first logs in through register, and all of them read
 * results from the fields that the pay callback fills in.
 */
public class PayTest extends AppTestBase {
    /**
     * The order the game script hands to AppActivity.pay: goods 7 and product "101", which
     * payAndDeliver also uses.
     */
    private static final String PAY = "{\"goodsId\":7,\"title\":\"300钻石\",\"price\":30,\"productId\":\"101\"}";

    /**
     * Set by onEvent once the server has created the order; its outTradeNo is the order number
     * that the later checks compare against.
     */
    private ServerOrderInfo order;
    private ServedPayResult paid;
    private PayErrorInfo failed;

    private void loggedIn() {
        // The registration's onJNICallback reply is read here so that a test's next onJNICallback
        // read is the pay reply.
        register("buyer01", "secret1");
        next("onJNICallback");
    }

    /**
     * Reads a private field of the MyShop singleton through reflection.
     */
    private Object shopField(String name) throws Exception {
        Field field = MyShop.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(MyShop.getInstance());
    }

    /** Pays product 101 and, once the order exists, has the store deliver a purchase of product. */
    private void payAndDeliver(String product, String signature) throws Exception {
        Field enable = MyShop.class.getDeclaredField("_enable");
        enable.setAccessible(true);
        // Turns on MyShop's private _enable flag; withoutAStoreTheOrderEndsUnpaid leaves the flag
        // as it is, and its order ends unpaid.
        enable.setBoolean(MyShop.getInstance(), true);
        ServedPayInfo info = new ServedPayInfo();
        info.goodsId = 7;
        info.productId = "101";
        GleeSDK.pay(info, new FTaskCallback<ServedPayResult, PayErrorInfo>() {
            @Override
            public void onSuccess(ServedPayResult result) {
                paid = result;
            }

            @Override
            public void onFailed(PayErrorInfo error) {
                failed = error;
            }

            @Override
            public void onEvent(TaskEventBundle bundle) {
                order = (ServerOrderInfo) bundle.data;
            }
        });
        // The purchase must not be delivered until the server order exists, because the later
        // checks tie the purchase to that order.
        waitFor(() -> order != null);
        String purchase = "{\"orderId\":\"GPA.1\",\"productId\":\"" + product + "\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}";
        // Response code 0 is Google Play Billing's OK; Purchase is built from the purchase JSON
        // and the signature, which may be null.
        MyShop.getInstance().onPaySuccess(BillingResult.newBuilder().setResponseCode(0).build(), new Purchase(purchase, signature));
        // The test waits for either outcome; each test then asserts on the field it expects to be
        // set.
        waitFor(() -> paid != null || failed != null);
    }

    @Test
    public void withoutAStoreTheOrderEndsUnpaid() {
        AppActivity.pay(PAY);
        JSONObject noLogin = next("onJNICallback");
        // Before login, pay fails with NO_BIND_USER, and the reply carries the enum's ordinal as
        // its code.
        assertEquals(PayErrorCode.NO_BIND_USER.ordinal(), noLogin.getIntValue("code"));
        assertEquals(activity.getString(R.string.pay_get_token_failed_tip), noLogin.getString("message"));

        loggedIn();
        AppActivity.pay(PAY);
        JSONObject unpaid = next("onJNICallback");
        assertFalse(unpaid.getBooleanValue("success"));
        assertEquals(PayErrorCode.PAY_FAILED.ordinal(), unpaid.getIntValue("code"));
        assertEquals(activity.getString(R.string.alipay_pay_result_failed), unpaid.getString("message"));
        // Although nothing paid, the server still recorded the order, with quantity 1.
        assertEquals(1, server.orders().get(0).getIntValue("quantity"));
    }

    @Test
    public void skuQueryFailsWithoutAStoreOrOnBadJson() {
        AppActivity.querySkuDetails("{\"skuList\":[\"101\"]}");
        // Without a billing connection the query replies SERVICE_DISCONNECTED; a body that is not
        // JSON replies with success false and code -1 through the same callback.
        assertEquals("SERVICE_DISCONNECTED", next("onQueryCallback").getString("message"));
        AppActivity.querySkuDetails("not json");
        JSONObject bad = next("onQueryCallback");
        assertFalse(bad.getBooleanValue("success"));
        assertEquals(-1, bad.getIntValue("code"));
    }

    @Test
    public void confirmedPurchaseIsConsumedAndItsOrderPaid() throws Exception {
        loggedIn();
        payAndDeliver("101", "signature-1");
        assertNotNull(paid);
        assertEquals(order.outTradeNo, paid.orderNo);
        // The signed purchase for the right product was consumed, so MyShop's pending-consumption
        // map is empty.
        assertTrue(((Map<?, ?>) shopField("toConsumePurchase")).isEmpty());

        CheckOrderStateInfo query = new CheckOrderStateInfo();
        query.orderNo = order.outTradeNo;
        CheckOrderStateResult[] state = new CheckOrderStateResult[1];
        // Asks the googlepay plugin's served shop for the server's state of the same order; the
        // empty onFailed means a failure just leaves state[0] null until the wait gives up.
        PluginManager.getInstance().getPlugin("googlepay").getServedShop().checkOrderState(query, new TaskCallback<CheckOrderStateResult>() {
            @Override
            public void onSuccess(CheckOrderStateResult result) {
                state[0] = result;
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
            }
        });
        waitFor(() -> state[0] != null);
        assertEquals(1, state[0].orderState);
    }

    @Test
    public void unsignedPurchaseIsUnknown() throws Exception {
        loggedIn();
        // Without a signature the purchase cannot be verified, so the result is PAY_RESULT_UNKNOWN
        // and the purchase stays in toConsumePurchase instead of being consumed.
        payAndDeliver("101", null);
        assertEquals(PayErrorCode.PAY_RESULT_UNKNOWN.ordinal(), failed.code);
        assertEquals(activity.getString(R.string.alipay_pay_server_check_unknown), failed.message);
        assertFalse(((Map<?, ?>) shopField("toConsumePurchase")).isEmpty());
    }

    @Test
    public void purchaseOfAnotherProductFails() throws Exception {
        loggedIn();
        // The order is for product 101 but the delivered purchase is for 102, so the check rejects
        // it with PAY_FAILED.
        payAndDeliver("102", "signature-1");
        assertEquals(PayErrorCode.PAY_FAILED.ordinal(), failed.code);
        assertEquals(activity.getString(R.string.alipay_pay_server_check_failed), failed.message);
    }
}
