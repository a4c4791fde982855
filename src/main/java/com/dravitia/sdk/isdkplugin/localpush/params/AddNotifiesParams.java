/*
 * The notifications to schedule.
 */
package com.dravitia.sdk.isdkplugin.localpush.params;

public class AddNotifiesParams {
    public NotifyTemplate[] notices;
}
