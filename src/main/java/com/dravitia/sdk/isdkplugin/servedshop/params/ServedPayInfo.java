/*
 * A purchase as the game asks for it: the store product and the game's goods and prices.
 */
package com.dravitia.sdk.isdkplugin.servedshop.params;

import com.dravitia.sdk.isdkplugin.shop.params.PayInfo;

public class ServedPayInfo extends PayInfo {
    public int goodsId;
    public String title;
    public double priceCNY;
    public double priceUSD;
    public String customExtra;
}
