/*
 * The store's answer to a purchase. code is a PayErrorCode ordinal; data holds the store's
 * response code and its purchase details (purchaseData, dataSignature).
 */
package com.dravitia.sdk.isdkplugin.shop.params;

import org.json.JSONObject;

public class PayResult {
    public String payWay;
    public String productId;
    public String coopOrder;
    public int code;
    public String reason;
    public String message;
    public Data data = new Data();

    public static class Data {
        public int responseCode;
        public JSONObject extra;
    }
}
