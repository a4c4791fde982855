/*
 * What the store is asked to sell.
 */
package com.dravitia.sdk.isdkplugin.shop.params;

public class PayInfo {
    public String productId;
    public double price;
    public int count;
    public String currency;
    public String coopOrder;
}
