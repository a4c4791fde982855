/*
 * A plugin's system add-on: it describes the plugin. The base one serves a description that holds
 * only the plugin's name.
 */
package com.dravitia.sdk.isdkplugin.sdksystem;

import com.dravitia.sdk.isdkplugin.channelplugin.ChannelPlugin;
import com.dravitia.sdklibs.utils.PackageInfo;

public class SDKSystemBase {
    private ChannelPlugin plugin;
    private PackageInfo packageInfo;

    public void init(ChannelPlugin plugin) {
        this.plugin = plugin;
    }

    public PackageInfo getPackageInfo() {
        if (packageInfo == null) {
            packageInfo = new PackageInfo();
            packageInfo.name = plugin.getSDKName();
        }
        return packageInfo;
    }
}
