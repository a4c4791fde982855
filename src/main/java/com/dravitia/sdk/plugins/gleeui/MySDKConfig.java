/*
 * The real-name dialogs' settings, read from the app config's parameters when the SDK starts.
 */
package com.dravitia.sdk.plugins.gleeui;

import com.dravitia.sdklibs.utils.PluginHelper;

public class MySDKConfig {
    public static MySDKConfig inst = new MySDKConfig();

    public String accountServerUrl;
    public int appid;

    public void init() {
        accountServerUrl = PluginHelper.getStringParameter("accountServerUrl");
        appid = Integer.parseInt(PluginHelper.getStringParameter("appId"));
    }
}
