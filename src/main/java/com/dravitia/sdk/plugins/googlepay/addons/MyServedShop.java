/*
 * Runs a server-verified purchase on top of the channel's store shop. pay asks the backend to
 * create an order, announces it with an OnOrderCreated event, and then starts the store purchase.
 * A store success is sent back to the backend for checking, and only a confirmed order is consumed
 * and reported as success. Every other path reports a PayErrorInfo built from the order and any
 * store result. checkOrderState is a separate query of the backend's state number, and init must
 * run before either call.
 */
package com.dravitia.sdk.plugins.googlepay.addons;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.dravitia.androidlibs.Callback;
import com.dravitia.androidlibs.ResUtil;
import com.dravitia.sdk.isdkplugin.channelplugin.ChannelPlugin;
import com.dravitia.sdk.isdkplugin.servedshop.CheckOrderStateInfo;
import com.dravitia.sdk.isdkplugin.servedshop.CheckOrderStateResult;
import com.dravitia.sdk.isdkplugin.servedshop.ServedShopBase;
import com.dravitia.sdk.isdkplugin.servedshop.params.ServedPayInfo;
import com.dravitia.sdk.isdkplugin.servedshop.params.ServedPayResult;
import com.dravitia.sdk.isdkplugin.shop.params.ConsumePurchaseInfo;
import com.dravitia.sdk.isdkplugin.shop.params.PayErrorCode;
import com.dravitia.sdk.isdkplugin.shop.params.PayErrorInfo;
import com.dravitia.sdk.isdkplugin.shop.params.PayResult;
import com.dravitia.sdk.plugins.googlepay.common.MySDKHttpRequests;
import com.dravitia.sdk.plugins.googlepay.common.MySDKHttpRequests.CheckWXOrderStateResp;
import com.dravitia.sdk.plugins.googlepay.common.MySDKHttpRequests.CreateOrderResp;
import com.dravitia.sdklibs.server.protols.ServerOrderInfo;
import com.dravitia.sdklibs.tasks.ErrorInfo;
import com.dravitia.sdklibs.tasks.FTaskCallback;
import com.dravitia.sdklibs.tasks.TaskCallback;
import com.dravitia.sdklibs.tasks.TaskEventBundle;
import com.dravitia.sdklibs.utils.PluginHelper;

import java.util.List;

public class MyServedShop extends ServedShopBase {

	protected static String TAG = "googleIAPServer";
	protected ChannelPlugin _plugin;

	/**
	 * One request helper is shared by pay and checkOrderState for all backend calls.
	 */
	protected MySDKHttpRequests sdkRequests = new MySDKHttpRequests();

	@Override
	public void init(ChannelPlugin plugin) {
		_plugin = plugin;

	}

	/**
	 * The main activity is the context used to look up result message strings.
	 */
	protected Context getContext() {
		return PluginHelper.getMainActivity();
	}
	
	/**
	 * Delegates to the channel's shop, which must be a MyShop or the cast throws.
	 */
	public void querySkuDetails(List<String> skuList, final FTaskCallback<JSONArray, ErrorInfo> callback) {
		((MyShop)_plugin.getShop()).querySkuDetails(skuList, callback);
	}

	@Override
	public void pay(final ServedPayInfo info, final FTaskCallback<ServedPayResult, PayErrorInfo> callback) {
		Log.e(TAG,"start pay="+info.productId);
		sdkRequests.reqCreatePayOrder("GooglePay",info, new TaskCallback<CreateOrderResp>() {	
			@Override 
			public void onSuccess(final CreateOrderResp createOrderResult) {
				createOrderResult.getData().payWay="GooglePay";
				// Fired before the store purchase starts, so the caller learns the server order
				// even if payment later fails.
				callback.onEvent(new TaskEventBundle("OnOrderCreated", createOrderResult.getData()));
				
				// verifies the store purchase with the server, then consumes it
				final Callback.Two<PayErrorInfo,PayResult> checkOrderStateFunc=(errorInfo,payResult)->{
					
					// Runs only after a store success: errorInfo carries the store data and
					// payResult carries the store result.
					sdkRequests.reqCheckOrderState(info, createOrderResult, errorInfo, new TaskCallback<CheckWXOrderStateResp>() {
						@Override 
						public void onSuccess(CheckWXOrderStateResp checkResp) {
							
							// Backend answer: 1 means paid, 0 means unknown, and anything else
							// means failed.
							if (checkResp.getData() == 1) {
								ServedPayResult result = new ServedPayResult();
								// With a store result, success combines it with the server order;
								// otherwise the fields are filled from the request and the order.
								if(payResult!=null ){
									ServerOrderInfo orderInfo=createOrderResult.getData();
									result=new ServedPayResult(payResult, orderInfo);
								}
								else{
									
									result.code =PayErrorCode.PAY_SUCCEED.ordinal();
									result.message = PluginHelper.getStringXMLString(ResUtil.getStringId(
											getContext(), "alipay_pay_result_succeed"));
									result.reason="PAY_ERROR_SUCCESS";
									
									result.coopOrder=info.coopOrder;
									result.productId=info.productId;
									result.orderNo=createOrderResult.getData().outTradeNo;
									result.orderCreateTime = createOrderResult.getData().createTime;
								}
								ConsumePurchaseInfo consumeInfo=new ConsumePurchaseInfo();
								// A missing signature in the store data is only logged, and the
								// purchase is still consumed with no token set.
								try{
									consumeInfo.setPurchaseToken(errorInfo.data.extra.getString("dataSignature"));
								}
								catch(Exception e){
									Log.e(TAG,"consume no data signature");
								}
								

								Log.e(TAG,"pay verify succ");
								// Consumption happens only after backend confirmation, and its
								// outcome is not awaited before success is reported.
								_plugin.getShop().consumePurchase(consumeInfo,null);
								callback.onSuccess(result); 
							} else if (checkResp.getData() == 0) { // 未知结果

								PayErrorInfo payErrorInfo = new PayErrorInfo().initWith(null, info,createOrderResult.getData(), payResult);

								if (payResult != null) {
									payErrorInfo.reason = "PAY_ERRROR_SERVER_CHECK_UNKNOWN";
									payErrorInfo.message = PluginHelper.getStringXMLString(ResUtil.getStringId(
											getContext(), "alipay_pay_server_check_unknown"));
									payErrorInfo.code = PayErrorCode.PAY_RESULT_UNKNOWN.ordinal();
									
								} else {
									payErrorInfo=errorInfo;
								}

								 
								Log.e(TAG,"pay verify fail unknown");
								callback.onFailed(payErrorInfo);
							} else {
								PayErrorInfo payErrorInfo = new PayErrorInfo().initWith(null, info,createOrderResult.getData(), payResult);

								if (payResult != null) {
									payErrorInfo.reason = "PAY_ERRROR_SERVER_CHECK_FAILED";
									payErrorInfo.message = PluginHelper.getStringXMLString(ResUtil.getStringId(
											getContext(), "alipay_pay_server_check_failed"));
									payErrorInfo.code = PayErrorCode.PAY_FAILED.ordinal();
									
								} else {
									payErrorInfo=errorInfo;
								}

								
								Log.e(TAG,"pay verify fail");
								callback.onFailed(payErrorInfo);

							}
						}

						@Override
						public void onFailed(ErrorInfo error) {
							// The check request itself failed, so with a store result the payment
							// is reported as unknown rather than failed.
							PayErrorInfo payErrorInfo = new PayErrorInfo().initWith(null, info,createOrderResult.getData(), payResult);

							if (payResult != null) {
								payErrorInfo.reason = "PAY_ERRROR_SERVER_CHECK_EXCEPT";
								payErrorInfo.message = PluginHelper.getStringXMLString(ResUtil.getStringId(
										getContext(), "alipay_pay_server_check_failed"));
								payErrorInfo.code = PayErrorCode.PAY_RESULT_UNKNOWN.ordinal();
								
							} else {
								payErrorInfo=errorInfo;
							}

							callback.onFailed(payErrorInfo);
						}
					});
					
				};
				

				// The store purchase starts only once the server order exists, because
				// verification needs createOrderResult.
				_plugin.getShop().pay(info, new FTaskCallback<PayResult,PayErrorInfo>(){
					@Override 
					public void onSuccess(PayResult result) {
						 
						// The store success is wrapped as a PayErrorInfo with a success code
						// because the check request takes that shape; its extra data later
						// supplies the purchase token.
						PayErrorInfo payErrorInfo = new PayErrorInfo().initWith(null, info,createOrderResult.getData(), result);
						 
						payErrorInfo.code = PayErrorCode.PAY_SUCCEED.ordinal();
						payErrorInfo.reason = result.reason;
						payErrorInfo.message = result.message;
						 
						checkOrderStateFunc.execute(payErrorInfo,result);
						
					}

					@Override
					public void onFailed(PayErrorInfo errorInfo) {
						Log.e(TAG,"google fail "+errorInfo); 
						// Store failures skip server verification and go straight to the caller.
						callback.onFailed(errorInfo);
					}
					
				});
			}

			@Override
			public void onFailed(ErrorInfo error) {
				Log.e(TAG,"create order error "+error); 
				// No server order or store result exists yet, so only the request error and the
				// pay info are recorded.
				callback.onFailed(new PayErrorInfo().initWith(error, info, null, null));
			}
		});
	}

	@Override
	public void checkOrderState(CheckOrderStateInfo info, final TaskCallback<CheckOrderStateResult> callbacks) {
		sdkRequests.reqCheckOrderState(info, new TaskCallback<CheckWXOrderStateResp>() {

			@Override
			public void onSuccess(CheckWXOrderStateResp resp) {
				CheckOrderStateResult result = new CheckOrderStateResult();
				// The backend state number is passed through as it is.
				result.orderState = resp.getData().intValue();
				callbacks.onSuccess(result);
			}

			@Override
			public void onFailed(ErrorInfo error) {
				callbacks.onFailed(error);
			}
		});
	}

}
