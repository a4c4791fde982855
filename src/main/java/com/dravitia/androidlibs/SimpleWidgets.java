/*
 * Plain system dialogs for the SDK: an alert with one button that cannot be dismissed otherwise.
 */
package com.dravitia.androidlibs;

import android.app.AlertDialog;

import com.dravitia.sdklibs.utils.PluginHelper;

public class SimpleWidgets {
    private static final SimpleWidgets instance = new SimpleWidgets();

    public static SimpleWidgets getInstance() {
        return instance;
    }

    public static class ShowAlertDialogParams {
        public String content;
        public String title;
        public String button;

        public ShowAlertDialogParams(String content, String title, String button) {
            this.content = content;
            this.title = title;
            this.button = button;
        }
    }

    /**
     * The callback runs when the button is pressed; the alert then closes.
     */
    public void showAlert(ShowAlertDialogParams params, Callback.Zero callback) {
        new AlertDialog.Builder(PluginHelper.getMainActivity())
                .setTitle(params.title)
                .setMessage(params.content)
                .setCancelable(false)
                .setPositiveButton(params.button, (dialog, which) -> callback.execute())
                .show();
    }
}
