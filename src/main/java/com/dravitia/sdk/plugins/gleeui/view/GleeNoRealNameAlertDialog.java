/*
 * Shows a blocking prompt that asks the user to complete real-name verification. Cancel reports an
 * unverified Result. The go button closes this dialog and opens GleeRealNameDialog with the same
 * callback, and that dialog delivers the final result.
 */
package com.dravitia.sdk.plugins.gleeui.view;

import android.view.View;
import android.widget.ImageButton;

import com.dravitia.androidlibs.ResUtil;
import com.dravitia.androidlibs.view.DialogBase;
import com.dravitia.sdklibs.utils.PluginHelper;

public class GleeNoRealNameAlertDialog extends DialogBase {
    /**
     * Outcome passed to the callback; on cancel only isVerified is set, and the other fields are
     * filled only after a verified submit.
     */
    public static class Result {
        public Boolean isVerified;
        public int age;
        public String name;
        public String idCard;
        public String birthday;
    }

    public interface Callback {
        void run(Result result);
    }

    public GleeNoRealNameAlertDialog(long userId, boolean isForce, Callback callback) {
        super(PluginHelper.getMainActivity(), "Glee.Dialog_Alpha", "glee_norealname_alert_v2_dialog");
        setCanceledOnTouchOutside(false);
        // Neither back nor an outside touch closes it, so the dialog ends only through its
        // buttons.
        setCancelable(false);

        ImageButton btn_cancel = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "btn_cancel"));
        ImageButton btn_goto = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "btn_goto"));


        var self = this;
        // When forced, cancel is hidden and the user can only go on to verification.
        btn_cancel.setVisibility( isForce ? View.GONE : View.VISIBLE);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.cancel();

                var result = new Result();
                result.isVerified = false;
                callback.run(result);
            }
        });
        btn_goto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.cancel();

                // The callback is passed on rather than run here, so it runs once, from the
                // verification dialog.
                new GleeRealNameDialog(userId, isForce, callback).show();
            }
        });
    }
}
