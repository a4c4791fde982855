/*
 * An order's state on the server: 1 paid, 0 unknown, 2 failed.
 */
package com.dravitia.sdk.isdkplugin.servedshop;

public class CheckOrderStateResult {
    public int orderState;
}
