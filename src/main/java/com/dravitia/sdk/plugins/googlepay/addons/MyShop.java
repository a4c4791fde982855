/*
 * Connects the Google Play Billing client to the SDK's shop interface. `init` stores the channel
 * plugin and makes this object the static instance. `initOnActivityCreated` then builds the
 * billing client, registers the purchase and connection listeners, and starts connecting.
 * `_enable` records whether the connection is ready, and `pay` and `querySkuDetails` fail at once
 * while it is false. A `pay` call stores its callback and `PayInfo`, looks up the product's
 * details and launches the purchase flow; the outcome arrives later in the purchases-updated
 * listener, which reports through `onPaySuccess` or `onPayFail` using that stored state.
 * Successful purchases wait in a map for `consumePurchase`, and every successful connection
 * consumes any purchased items it finds directly.
 */
package com.dravitia.sdk.plugins.googlepay.addons;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dravitia.androidlibs.ResUtil;
import com.dravitia.sdk.isdkplugin.channelplugin.ChannelPlugin;
import com.dravitia.sdk.isdkplugin.shop.ShopBase;
import com.dravitia.sdk.isdkplugin.shop.params.ConsumePurchaseInfo;
import com.dravitia.sdk.isdkplugin.shop.params.ConsumePurchaseResult;
import com.dravitia.sdk.isdkplugin.shop.params.PayErrorCode;
import com.dravitia.sdk.isdkplugin.shop.params.PayErrorInfo;
import com.dravitia.sdk.isdkplugin.shop.params.PayInfo;
import com.dravitia.sdk.isdkplugin.shop.params.PayResult;
import com.dravitia.sdklibs.tasks.ErrorInfo;
import com.dravitia.sdklibs.tasks.FTaskCallback;
import com.dravitia.sdklibs.tasks.TaskCallback;
import com.dravitia.sdklibs.utils.PluginHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyShop extends ShopBase{
    /**
     * Null until `init` runs; `getInstance` returns whatever `init` last stored.
     */
    protected static MyShop _instance;
    protected ChannelPlugin _plugin;
    protected static String TAG = "GooglePay";

    public static MyShop getInstance() {
        return _instance;
    }

    // 储存App内购买数据
    private HashMap<String,Purchase>  toConsumePurchase = new HashMap<>();

    private BillingClient _billingClient;
    /**
     * Holds only the callback of the most recent `pay` call, so a second `pay` before the first
     * finishes sends every later result to the newer caller.
     */
    private FTaskCallback<PayResult, PayErrorInfo> _payCallback;
    private BillingClientStateListener _stateListener;
    /**
     * True only between a successful setup and the next disconnect.
     */
    private boolean _enable;

    @Override
    public void init(ChannelPlugin plugin) {
        _plugin = plugin;
        _instance = this;
        // Billing is not usable until `initOnActivityCreated` connects and setup reports OK.
        _enable = false;
    }

    public void initOnActivityCreated(Activity activity,Bundle savedInstanceState) {
        // One listener receives the outcome of every billing flow started by `pay`, whichever call
        // launched it.
        _billingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        Log.e(TAG, "onPurchasesUpdated BillingResponseCode:" + billingResult.getResponseCode() + "/DebugMessage:" + billingResult.getDebugMessage());

                        // Success needs both an OK code and a non-null list; any other code,
                        // including `USER_CANCELED`, goes to `onPayFail`.
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            for (Purchase purchase : list) {
                                switch (purchase.getPurchaseState()) {
                                    case Purchase.PurchaseState.PURCHASED:
                                        // Called once for each purchased item in the list, so
                                        // several items give several success callbacks on the same
                                        // `_payCallback`.
                                        onPaySuccess(billingResult, purchase);
                                        break;
                                    // Pending and unspecified purchases are ignored here and
                                    // produce no callback.
                                    case Purchase.PurchaseState.PENDING:
                                        break;
                                    case Purchase.PurchaseState.UNSPECIFIED_STATE:
                                        break;
                                }
                            }
                        }else{
                            // 支付失败
                            onPayFail(billingResult.getResponseCode(),billingResult.getDebugMessage());
                        }
                    }
                })
                .enablePendingPurchases()
                .build();

        // The same listener serves the first connection and every reconnect started from
        // `onBillingServiceDisconnected`.
        _stateListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                _enable = false;
                Log.d(TAG, "onBillingServiceDisconnected");
                // A `Handler` built without a looper uses the calling thread's looper; the
                // reconnect runs after 1000 ms and repeats after every disconnect.
                final Handler handler = new Handler();
                handler.postDelayed(() -> connectBillingClient(), 1000);
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    _enable = true;
                    Log.d(TAG, "onBillingSetupFinished");
                    // After each successful setup, purchases already owned on the account are
                    // consumed.
                    queryPurchase();
                } else {
                    // A failed setup is only logged: `_enable` stays false and no retry is
                    // scheduled from this branch.
                    Log.d(TAG, "BillingResponseCode:" + billingResult.getResponseCode() + "/DebugMessage:" + billingResult.getDebugMessage());
                }
            }
        };

        // Runs after `_stateListener` is assigned, because `connectBillingClient` passes that
        // field to `startConnection`.
        connectBillingClient();

    }

    /**
     * Takes product ids in `skuList` and returns each found in-app product's
     * `SkuDetails.toString()` text as one element of the array; it fails with code -1 when not
     * connected.
     */
    public void querySkuDetails(List<String> skuList, final FTaskCallback<JSONArray, ErrorInfo> callbacks) {
        if(!_enable) {
            ErrorInfo error = new ErrorInfo();
            error.message = "SERVICE_DISCONNECTED";
            error.reason = "SERVICE_DISCONNECTED";
            error.code = -1;
            callbacks.onFailed(error);
            return;
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        _billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        try {
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                JSONArray detailsArray = new JSONArray();
                                for(SkuDetails detail : skuDetailsList) {
                                    detailsArray.add(detail.toString());

                                }
                                // Only products the store returned are included, so unknown ids
                                // are simply missing from the array.
                                callbacks.onSuccess(detailsArray);
                            } else {
                                ErrorInfo error = new ErrorInfo();
                                error.message = billingResult.getDebugMessage();
                                error.reason = billingResult.getDebugMessage();
                                error.code = billingResult.getResponseCode();
                                callbacks.onFailed(error);
                            }
                        } catch (JSONException e) {
                            ErrorInfo error = new ErrorInfo();
                            error.message = e.getMessage();
                            error.reason = e.getMessage();
                            error.code = -1;
                            callbacks.onFailed(error);
                        }
                    }
                });
    }

    private void connectBillingClient() {
        // Uses the shared `_stateListener`, so `_enable` is updated by whichever connection
        // attempt completes.
        _billingClient.startConnection(_stateListener);
    }

    private void doConsumePurchase(Purchase purchase) {
        // Consumption is keyed by the purchase token; the outcome is only logged on OK and is
        // otherwise not reported.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = (billingResult, s) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "Consume Success");
            }
        };
        _billingClient.consumeAsync(consumeParams, listener);
    }


    @Override
    public void consumePurchase(ConsumePurchaseInfo con, TaskCallback<ConsumePurchaseResult> callback) {
        // A token not present in `toConsumePurchase` leaves this method doing nothing.
        String purchaseToken = con.getPurchaseToken();
        if(toConsumePurchase.containsKey(purchaseToken)){
            Purchase purchase = toConsumePurchase.get(purchaseToken);
            doConsumePurchase(purchase);
            // Removing the entry means a repeat call with the same token finds nothing and
            // consumes nothing.
            toConsumePurchase.remove(purchaseToken);
            Log.d(TAG,"consumed purchase="+purchase.getOrderId());
        }
    }

    /**
     * Consumes every owned in-app item in `PURCHASED` state directly, without going through
     * `toConsumePurchase` or any callback; pending items are skipped.
     */
    private void queryPurchase() {
        //入参包含类型的商品
        _billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,(billingResult, purchases) -> {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null){
                //这里只处理已经完成的订单。
                for (Purchase purchase : purchases) {
                    if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED){
                        continue;
                    }
                    Log.d(TAG,"query purchase="+purchase.getOrderId() + "state =" + purchase.getPurchaseState());
                    doConsumePurchase(purchase);
                }
            }
        });

    }

    /**
     * The main activity serves as the context for the string-resource lookups in the result
     * builders.
     */
    protected Context getContext() {
        return PluginHelper.getMainActivity();
    }

    /**
     * Read by `onPaySuccess` and `onPayFail` to copy `productId` and `coopOrder` into the result.
     */
    PayInfo curPayInfo;
    @Override
    public void pay(PayInfo info, FTaskCallback<PayResult, PayErrorInfo> callbacks) {
        // Both are stored before the `_enable` check so that `onPayFail` has a callback and
        // `PayInfo` to report through.
        _payCallback = callbacks;
        curPayInfo = info;
        String productId = info.productId;


        if(!_enable) {
            // -1 is not `USER_CANCELED`, so this reports a plain failure.
            onPayFail(-1,"SERVICE_DISCONNECTED");
            return;
        }
        Log.e(TAG,"pay:"+productId);


        // Queries details for just the requested id as an in-app product, since launching the flow
        // needs a `SkuDetails` object.
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        this._billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    Log.e(TAG,"skuDetailsList BillingResponseCode:" + billingResult.getResponseCode() + "/DebugMessage:" + billingResult.getDebugMessage());
                    if(skuDetailsList != null){
                        Log.e(TAG,"skuDetailsList:" + skuDetailsList.toString());
                    }
                    // The flow starts only for a returned detail whose sku equals `productId`
                    // exactly; otherwise nothing is launched and nothing is reported from here.
                    if (skuDetailsList != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for(SkuDetails skuD : skuDetailsList) {
                            if(productId.equals(skuD.getSku())) {
                                Log.e(TAG,"_billingClient.launchBillingFlow");
                                // The launch result is only logged; the purchase outcome comes
                                // later through the purchases-updated listener.
                                BillingResult launchResult = MyShop.this._billingClient.launchBillingFlow(MyShop.this._plugin.getMainActivity(), BillingFlowParams.newBuilder().setSkuDetails(skuD).build());
                                if(launchResult != null){
                                    Log.e(TAG,"_billingClient.launchBillingFlow result:" + launchResult.getResponseCode() + "/DebugMessage:" + launchResult.getDebugMessage());
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Builds the success result from `curPayInfo` and the purchase; `extra` carries the raw
     * purchase JSON and signature under `purchaseData` and `dataSignature`, the same keys read by
     * `MySDKHttpRequests.reqCheckOrderState`.
     */
    public void onPaySuccess(BillingResult billingResult,Purchase purchase) {
        PayResult result = new PayResult();
        result.payWay = "GooglePay";
        result.productId = curPayInfo.productId;
        result.coopOrder = curPayInfo.coopOrder;
        // The result code is the enum ordinal, not a billing response code.
        result.code = PayErrorCode.PAY_SUCCEED.ordinal();
        result.reason = "PAY_ERROR_SUCCESS";
        result.message = PluginHelper.getStringXMLString(ResUtil.getStringId(getContext(), "alipay_pay_result_succeed"));
        result.data.responseCode = billingResult.getResponseCode();
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("purchaseData",purchase.getOriginalJson());
            jsonObject.put("dataSignature",purchase.getSignature());
            result.data.extra = jsonObject;
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG,"google Pay Success =" + purchase.getOrderId());
        // Stores the purchase in the map under its signature.
        toConsumePurchase.put(purchase.getSignature(), purchase);
        _payCallback.onSuccess(result);
    }

    /**
     * Every failure, including the -1 used for a missing connection, gets `PAY_FAILED` unless the
     * code equals `USER_CANCELED`, which becomes `PAY_CANCELLED` with the cancelled message.
     */
    public void onPayFail(int billingResponseCode,String message) {
        PayResult result = new PayResult();
        result.payWay = "GooglePay";
        result.productId = curPayInfo.productId;
        result.coopOrder = curPayInfo.coopOrder;
        result.message = PluginHelper.getStringXMLString(ResUtil.getStringId(getContext(), "alipay_pay_result_failed"));
        result.code = PayErrorCode.PAY_FAILED.ordinal();
        result.reason = "PAY_ERROR_FAILED";

        if (billingResponseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            result.message = PluginHelper.getStringXMLString(ResUtil.getStringId(getContext(), "alipay_pay_result_cancelled"));
            result.reason = "PAY_ERROR_CANCELLED";
            result.code = PayErrorCode.PAY_CANCELLED.ordinal();
        } else {
            result.message = PluginHelper.getStringXMLString(ResUtil.getStringId(getContext(), "alipay_pay_result_failed"));
            result.reason = "PAY_ERROR_FAILED";
            result.code = PayErrorCode.PAY_FAILED.ordinal();
        }
        Log.e(TAG,"googlepay fail with BillingResponseCode:" + billingResponseCode);
        Log.e(TAG,"DebugMessage:" + message);
        _payCallback.onFailed(new PayErrorInfo().initWith(result));
    }
}
