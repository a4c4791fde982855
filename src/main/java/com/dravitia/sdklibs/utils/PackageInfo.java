/*
 * A plugin's description: its name and version, the services it registers (pay) and its own
 * parameters.
 */
package com.dravitia.sdklibs.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class PackageInfo {
    public String name;
    public String version;
    public Registers registers;
    public Map<String, String> parameters;

    public static class Registers {
        public JSONObject pay;
    }
}
