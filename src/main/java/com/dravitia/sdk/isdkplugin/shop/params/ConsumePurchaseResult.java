/*
 * Result of consuming a purchase.
 */
package com.dravitia.sdk.isdkplugin.shop.params;

public class ConsumePurchaseResult {
}
