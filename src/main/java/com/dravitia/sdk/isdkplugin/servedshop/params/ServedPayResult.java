/*
 * A paid purchase together with the server's order.
 */
package com.dravitia.sdk.isdkplugin.servedshop.params;

import com.dravitia.sdk.isdkplugin.shop.params.PayResult;
import com.dravitia.sdklibs.server.protols.ServerOrderInfo;

public class ServedPayResult extends PayResult {
    public String orderNo;
    public long orderCreateTime;

    public ServedPayResult() {
    }

    /**
     * Copies each PayResult field by hand, so a field added to PayResult has to be added here as
     * well. data is the same object as the one in payResult, not a copy.
     */
    public ServedPayResult(PayResult payResult, ServerOrderInfo orderInfo) {
        payWay = payResult.payWay;
        productId = payResult.productId;
        coopOrder = payResult.coopOrder;
        code = payResult.code;
        reason = payResult.reason;
        message = payResult.message;
        data = payResult.data;
        // The order number is the server order's outTradeNo, and the time is its createTime, both
        // taken unchanged.
        orderNo = orderInfo.outTradeNo;
        orderCreateTime = orderInfo.createTime;
    }
}
