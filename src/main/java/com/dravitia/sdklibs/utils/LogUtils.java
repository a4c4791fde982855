/*
 * Device facts that the server logs with each login.
 */
package com.dravitia.sdklibs.utils;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;

/**
 * Reads the package name from the main activity, so PluginHelper.setMainActivity must have run
 * first; gameVersion stays null until the host calls GameInfo.inst.setVersion.
 */
public class LogUtils {
    public static JSONObject getSystemInfo() {
        JSONObject info = new JSONObject();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        info.put("packageName", PluginHelper.getMainActivity().getPackageName());
        info.put("gameVersion", GameInfo.inst.version);
        return info;
    }
}
