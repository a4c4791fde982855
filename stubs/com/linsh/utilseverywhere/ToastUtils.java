/*
 * Stand-in for the utilseverywhere library's ToastUtils (not served by any registry): a real
 * short toast in the main activity, on the UI thread.
 */
package com.linsh.utilseverywhere;

import android.widget.Toast;

import com.dravitia.sdklibs.utils.PluginHelper;

public class ToastUtils {
    public static void show(String text) {
        PluginHelper.runOnUiThreadSafe(() -> Toast.makeText(PluginHelper.getMainActivity(), text, Toast.LENGTH_SHORT).show());
    }
}
