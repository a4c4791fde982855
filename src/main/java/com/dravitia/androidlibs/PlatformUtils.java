/*
 * Small device services for the SDK: a key-value store kept in the app's preferences, and ending
 * the app.
 */
package com.dravitia.androidlibs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.dravitia.sdklibs.utils.PluginHelper;

public class PlatformUtils {
    private static final PlatformUtils instance = new PlatformUtils();

    public static PlatformUtils getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return PluginHelper.getMainActivity().getSharedPreferences("platform", Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public void save(String key, String value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    /**
     * Null when nothing is stored under the key.
     */
    public String load(String key) {
        return prefs().getString(key, null);
    }

    /**
     * Closes every activity of the task, then ends the process.
     */
    public void exitApp() {
        Activity activity = PluginHelper.getMainActivity();
        activity.finishAffinity();
        Process.killProcess(Process.myPid());
    }
}
