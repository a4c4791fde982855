/*
 * Cancels every scheduled notification.
 */
package com.dravitia.sdk.isdkplugin.localpush.params;

public class RemoveAllLocalNotifiesParams {
}
