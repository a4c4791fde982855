/*
 * Shows a blocking notice that back and outside touches cannot close; its OK button closes the
 * dialog and then runs the callback.
 */
package com.dravitia.sdk.plugins.gleeui.view;

import android.view.View;
import android.widget.ImageButton;

import com.dravitia.androidlibs.ResUtil;
import com.dravitia.androidlibs.view.DialogBase;
import com.dravitia.sdklibs.utils.PluginHelper;

public class GleeNoRealNameInfoDialog extends DialogBase {

    public GleeNoRealNameInfoDialog(String content, Runnable callback) {
        super(PluginHelper.getMainActivity(), "Glee.Dialog_Alpha", "glee_norealname_info_v2_dialog");
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        ImageButton btn = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "btn_ok"));
        var self = this;
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closing first means the callback can open another dialog without this one still
                // on screen.
                self.cancel();
                callback.run();
            }
        });
    }
}
