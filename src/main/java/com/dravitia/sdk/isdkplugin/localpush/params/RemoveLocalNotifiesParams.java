/*
 * The identifiers of the notifications to cancel.
 */
package com.dravitia.sdk.isdkplugin.localpush.params;

public class RemoveLocalNotifiesParams {
    public String[] identifiers;
}
