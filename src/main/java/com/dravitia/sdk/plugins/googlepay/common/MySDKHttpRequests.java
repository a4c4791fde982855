/*
 * Builds and sends the Google Pay plugin's order requests through the shared SDK HTTP client.
 * `reqCreatePayOrder` turns a `ServedPayInfo` into a `CreateOrderReq` and posts it to
 * `order/createOrder`. The first `reqCheckOrderState` posts the full payment outcome (state,
 * purchase data and signature) to the synchronize endpoint, and the second posts only an order
 * number. Replies whose `isSucceed` is false become an `ErrorInfo` carrying the server's message
 * and code, except in the order-number overload, which passes every reply to `onSuccess`.
 * Transport failures are logged and forwarded unchanged.
 */
package com.dravitia.sdk.plugins.googlepay.common;

import android.content.Context;
import android.util.Log;

import com.dravitia.androidlibs.ResUtil;
import com.dravitia.sdk.isdkplugin.servedshop.CheckOrderStateInfo;
import com.dravitia.sdk.isdkplugin.servedshop.params.ServedPayInfo;
import com.dravitia.sdk.isdkplugin.shop.params.PayErrorCode;
import com.dravitia.sdk.isdkplugin.shop.params.PayErrorInfo;
import com.dravitia.sdklibs.server.HttpGameClient;
import com.dravitia.sdklibs.server.SharedSDKHttpRequest;
import com.dravitia.sdklibs.server.protols.ServerOrderInfo;
import com.dravitia.sdklibs.tasks.ErrorInfo;
import com.dravitia.sdklibs.tasks.TaskCallback;
import com.dravitia.sdklibs.utils.PluginHelper;

import org.json.JSONException;

public class MySDKHttpRequests {

    public static String TAG = "MySDKHttpRequests";

    /**
     * Every instance shares the object returned by `SharedSDKHttpRequest.getInstance()`, including
     * its token.
     */
    public SharedSDKHttpRequest request = SharedSDKHttpRequest.getInstance();

    protected Context getContext() {
        return PluginHelper.getMainActivity();
    }

    /**
     * A relative path passed to `tryRequest`.
     */
    public static final String payURL = "order/createOrder";

    /**
     * Request body for order creation; `others` and `customKey` are never set in this code.
     */
    public static class CreateOrderReq{
        public String token;
        public int itemId;
        public double quantity;
        public double price;
        public double priceUSD;
        public double priceCNY;
        public Object others;
        public int goodsId;
        public String title;
        public String payWay;
        public String customKey;
        public Extra extra = new Extra();
        /**
         * `coopExtra` carries the caller's own order id alongside `payWay` and `customExtra`.
         */
        public static class Extra{
            public CoopExtra coopExtra = new CoopExtra();
            public String payWay;
            public String customExtra;
            public Extra() {
            }
        }
    }

    public static class CoopExtra{
        public String coopOrder;
    }


    /**
     * Wraps a `ServerOrderInfo` whose `outTradeNo` is later sent by `reqCheckOrderState`.
     */
    public static class CreateOrderResp extends HttpGameClient.HttpResponseData<ServerOrderInfo> {

    }


    /**
     * Request body for order synchronization; `state` is 1 for success, 0 for an unknown result
     * and 2 otherwise.
     */
    public static class CheckWXOrderStateReq{
        public int errCode;
        public String outTradeNo;
        public String payWay;
        public int goodsId;
        public int state;
        public String signature;
        public String purchaseData;
        public String customExtra;
    }

    public static class CheckWXOrderStateResp extends HttpGameClient.HttpResponseData<Integer> {

    }

    public void reqCreatePayOrder(String payWay,final ServedPayInfo info, final TaskCallback<CreateOrderResp> callbacks) {

        CreateOrderReq data = new CreateOrderReq();
        data.payWay = payWay;
        data.price = info.price;
        data.priceCNY = info.priceCNY;
        data.priceUSD = info.priceUSD;
        data.quantity = info.count;
        data.goodsId = info.goodsId;
        data.title = info.title;
        data.extra.payWay = payWay;
        data.extra.customExtra = info.customExtra;
        data.extra.coopExtra.coopOrder = info.coopOrder;

        try
        {
            // A numeric `productId` such as "101" gives `itemId` 101; a non-numeric one leaves
            // `itemId` at 0, and the exception is ignored.
            data.itemId = Integer.parseInt(info.productId);
        }catch (Exception e) {

        }
        try {
            // Without a token no request is sent, and the caller gets a `NO_BIND_USER` failure
            // with a localized message.
            data.token = request.getToken();
        }catch (Exception e){
            Log.e("error", "token失效，请登录");
            String message = PluginHelper.getStringXMLString(ResUtil.getStringId(getContext(), "pay_get_token_failed_tip"));
            callbacks.onFailed(new ErrorInfo(message, message, PayErrorCode.NO_BIND_USER.ordinal()));
            return;
        }

        request.tryRequest(payURL, data, new TaskCallback<CreateOrderResp>() {
            @Override
            public void onSuccess(CreateOrderResp info) {
                // A reply can arrive without a transport error yet still be refused by the server;
                // that case is turned into a failure with the server's message and code.
                if(info.isSucceed()) {
                    callbacks.onSuccess(info);
                }
                else {
                    callbacks.onFailed(new ErrorInfo(info.getMessage(), info.getMessage(), info.getCode()));
                }
            }

            @Override
            public void onFailed(ErrorInfo info) {
                Log.e(TAG, ""+info);
                callbacks.onFailed(info);
            }
        }, CreateOrderResp.class, true);
    }

    public static final String checkOrderStateURL = "order/gg/synchronizeGGOrder";

    /**
     * Needs the response from a successful create call, because the order number is read from its
     * `ServerOrderInfo` data.
     */
    public void reqCheckOrderState(final ServedPayInfo info,final CreateOrderResp resp,final PayErrorInfo payerror,final TaskCallback<CheckWXOrderStateResp> callbacks) {
        CheckWXOrderStateReq data = new CheckWXOrderStateReq();
        data.payWay = "GooglePay";
        data.goodsId = info.goodsId;
        data.outTradeNo = resp.getData().outTradeNo;
        data.errCode = payerror.code;
        data.customExtra = info.customExtra;

        // For example, a `PAY_SUCCEED` code sends state 1, `PAY_RESULT_UNKNOWN` sends 0, and a
        // cancelled or failed payment sends 2.
        if(payerror.code == PayErrorCode.PAY_SUCCEED.ordinal()){
            data.state = 1;
        }else if(payerror.code == PayErrorCode.PAY_RESULT_UNKNOWN.ordinal()){
            data.state = 0;
        }else {
            data.state = 2;
        }
        try {
            // If either key is missing, `getString` throws `JSONException`; it is caught, the
            // field stays null, and the request is still sent.
            data.purchaseData = payerror.data.extra.getString("purchaseData");
            data.signature = payerror.data.extra.getString("dataSignature");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.tryRequest(checkOrderStateURL, data, new TaskCallback<CheckWXOrderStateResp>() {
            @Override
            public void onSuccess(CheckWXOrderStateResp info) {
                if(info.isSucceed()) {
                    callbacks.onSuccess(info);
                }
                else {
                    callbacks.onFailed(new ErrorInfo(info.getMessage(), info.getMessage(), info.getCode()));
                }
            }

            @Override
            public void onFailed(ErrorInfo info) {
                Log.e(TAG, ""+info);
                callbacks.onFailed(info);
            }
        }, CheckWXOrderStateResp.class, true);
    }


    /**
     * Sends only `payWay` and the order number, so `goodsId`, `state` and `errCode` go as 0 and
     * the purchase fields as null.
     */
    public void reqCheckOrderState(final CheckOrderStateInfo info,final TaskCallback<CheckWXOrderStateResp> callbacks) {
        CheckWXOrderStateReq data = new CheckWXOrderStateReq();
        data.payWay = "GooglePay";
        data.outTradeNo = info.orderNo;
        request.tryRequest(checkOrderStateURL, data, new TaskCallback<CheckWXOrderStateResp>() {
            @Override
            public void onSuccess(CheckWXOrderStateResp info) {
                // Every reply is passed on as success here, so the caller must check `isSucceed`
                // itself.
                callbacks.onSuccess(info);
            }

            @Override
            public void onFailed(ErrorInfo info) {
                Log.e(TAG, ""+info);
                callbacks.onFailed(info);
            }
        }, CheckWXOrderStateResp.class, true);
    }

}
