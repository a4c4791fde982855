/*
 * The purchase to consume, by the token the store keeps it under.
 */
package com.dravitia.sdk.isdkplugin.shop.params;

public class ConsumePurchaseInfo {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
