/*
 * A plugin's store add-on: buys a product from the store and consumes it afterwards.
 */
package com.dravitia.sdk.isdkplugin.shop;

import com.dravitia.sdk.isdkplugin.channelplugin.ChannelPlugin;
import com.dravitia.sdk.isdkplugin.shop.params.ConsumePurchaseInfo;
import com.dravitia.sdk.isdkplugin.shop.params.ConsumePurchaseResult;
import com.dravitia.sdk.isdkplugin.shop.params.PayErrorInfo;
import com.dravitia.sdk.isdkplugin.shop.params.PayInfo;
import com.dravitia.sdk.isdkplugin.shop.params.PayResult;
import com.dravitia.sdklibs.tasks.FTaskCallback;
import com.dravitia.sdklibs.tasks.TaskCallback;

public abstract class ShopBase {
    /**
     * ChannelPlugin.loadAddon calls this once, just after it creates the add-on by reflection.
     */
    public abstract void init(ChannelPlugin plugin);

    /**
     * A success carries a PayResult whose code is a PayErrorCode ordinal.
     * PayErrorInfo.initWith(PayResult) can turn such a result into a failure.
     */
    public abstract void pay(PayInfo info, FTaskCallback<PayResult, PayErrorInfo> callbacks);

    /**
     * The purchase is named by its store token, which is set through setPurchaseToken before the
     * call.
     */
    public abstract void consumePurchase(ConsumePurchaseInfo info, TaskCallback<ConsumePurchaseResult> callback);
}
