/*
 * Why a purchase did not end paid; code is a PayErrorCode ordinal, or the server's code when the
 * order could not be created. data is the store's, where the store answered.
 */
package com.dravitia.sdk.isdkplugin.shop.params;

import com.dravitia.sdk.isdkplugin.servedshop.params.ServedPayInfo;
import com.dravitia.sdklibs.server.protols.ServerOrderInfo;
import com.dravitia.sdklibs.tasks.ErrorInfo;

public class PayErrorInfo extends ErrorInfo {
    public PayResult.Data data = new PayResult.Data();

    public PayErrorInfo initWith(PayResult result) {
        code = result.code;
        message = result.message;
        reason = result.reason;
        data = result.data;
        return this;
    }

    /**
     * Takes the error where there is one, else the store's result.
     */
    public PayErrorInfo initWith(ErrorInfo error, ServedPayInfo info, ServerOrderInfo order, PayResult result) {
        if (error != null) {
            code = error.code;
            message = error.message;
            reason = error.reason;
        } else if (result != null) {
            initWith(result);
        }
        return this;
    }
}
