/*
 * A spinner over the screen while a request runs. showLoading returns an id that hideLoading
 * takes back, from any thread.
 */
package com.dravitia.androidlibs.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.dravitia.sdklibs.utils.PluginHelper;

import java.util.HashMap;
import java.util.Map;

public class LoadingDialog {
    /**
     * Holds the open spinners under the id that showLoading gave out. It is read and changed only
     * while the class lock is held.
     */
    private static final Map<Integer, Dialog> showing = new HashMap<>();
    private static int nextId = 1;

    public static synchronized int showLoading(Context context) {
        // Ids start at 1 and rise by one on each call, so the first spinner gets 1 and the next
        // gets 2.
        int id = nextId++;
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
        showing.put(id, dialog);
        return id;
    }

    public static void hideLoading(int id) {
        PluginHelper.runOnUiThreadSafe(() -> {
            Dialog dialog;
            synchronized (LoadingDialog.class) {
                // The id is removed while the lock is held, so each id works once. A second
                // hideLoading for the same id, or an id never given out, finds null and does
                // nothing.
                dialog = showing.remove(id);
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        });
    }
}
