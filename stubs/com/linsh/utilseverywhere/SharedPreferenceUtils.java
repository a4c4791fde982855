/*
 * Stand-in for the utilseverywhere library's SharedPreferenceUtils (not served by any registry):
 * real shared preferences of the main activity.
 */
package com.linsh.utilseverywhere;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravitia.sdklibs.utils.PluginHelper;

public class SharedPreferenceUtils {
    private static SharedPreferences prefs() {
        return PluginHelper.getMainActivity().getSharedPreferences("utilseverywhere", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static Long getLong(String key) {
        return getLong(key, 0L);
    }

    public static Long getLong(String key, Long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, Long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
