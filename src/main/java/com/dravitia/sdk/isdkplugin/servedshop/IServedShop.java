/*
 * A shop whose orders the game's server creates and confirms.
 */
package com.dravitia.sdk.isdkplugin.servedshop;

import com.dravitia.sdk.isdkplugin.servedshop.params.ServedPayInfo;
import com.dravitia.sdk.isdkplugin.servedshop.params.ServedPayResult;
import com.dravitia.sdk.isdkplugin.shop.params.PayErrorInfo;
import com.dravitia.sdklibs.tasks.FTaskCallback;
import com.dravitia.sdklibs.tasks.TaskCallback;

public interface IServedShop {
    /**
     * GleeSDK.pay hands the game's purchase to the first plugin whose package info registers pay.
     * A failure comes back as a PayErrorInfo.
     */
    void pay(ServedPayInfo info, FTaskCallback<ServedPayResult, PayErrorInfo> callback);

    /**
     * The order is named by the server's order number, the same value that ServedPayResult.orderNo
     * carries.
     */
    void checkOrderState(CheckOrderStateInfo info, TaskCallback<CheckOrderStateResult> callback);
}
