/*
 * The order whose state is asked for.
 */
package com.dravitia.sdk.isdkplugin.servedshop;

public class CheckOrderStateInfo {
    public String orderNo;
}
