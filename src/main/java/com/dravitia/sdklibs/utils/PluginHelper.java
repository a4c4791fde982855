/*
 * What every plugin needs from its host: the main activity, the app config that ships in the
 * assets (plugin list, parameters, dynamic permissions), JSON conversion, the UI thread and the
 * app's strings.
 */
package com.dravitia.sdklibs.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PluginHelper {
    public static final String APP_CONFIG = "appinfo.json";

    private static Activity mainActivity;
    private static AppInfo appInfo;
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    public static Activity getMainActivity() {
        return mainActivity;
    }

    /**
     * Read from the assets on first use, so the main activity must be set before.
     */
    public static AppInfo getAppInfo() {
        if (appInfo == null) {
            try (InputStream in = mainActivity.getAssets().open(APP_CONFIG)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                appInfo = toJavaObject(out.toString(StandardCharsets.UTF_8), AppInfo.class);
            } catch (IOException e) {
                throw new IllegalStateException("no " + APP_CONFIG + " in the assets", e);
            }
        }
        return appInfo;
    }

    public static String getStringParameter(String key) {
        return getAppInfo().parameters.get(key);
    }

    public static <T> T toJavaObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    /**
     * Runs at once on the UI thread, else posts there.
     */
    public static void runOnUiThreadSafe(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    public static String getStringXMLString(int id) {
        return mainActivity.getString(id);
    }
}
