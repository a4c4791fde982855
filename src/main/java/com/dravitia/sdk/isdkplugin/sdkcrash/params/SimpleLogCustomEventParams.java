/*
 * An event for the SDK's logs: its name and its data as the game sends it.
 */
package com.dravitia.sdk.isdkplugin.sdkcrash.params;

public class SimpleLogCustomEventParams {
    public String key;
    public String data;
}
