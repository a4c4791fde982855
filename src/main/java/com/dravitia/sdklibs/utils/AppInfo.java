/*
 * The app config in the assets: the plugins to load, in order, the SDK parameters and the
 * permissions to ask for at run time.
 */
package com.dravitia.sdklibs.utils;

import java.util.List;
import java.util.Map;

public class AppInfo {
    public List<SDKConfig> sdkConfigs;
    public Map<String, String> parameters;
    public List<String> dynamicPermissions;

    public static class SDKConfig {
        public String name;
    }
}
