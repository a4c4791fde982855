/*
 * Builds a phone login or bind dialog with a phone field, a code field, a send-code button and a
 * submit button. Sending a code posts the phone to user/sendPhoneCode through the given client;
 * once the server accepts it, the send button is locked behind a countdown. Submitting checks both
 * fields, shows a loading indicator and passes the phone and code to the callback together with a
 * done function. The callback makes the server call and reports back through done, which closes
 * the dialog only on true.
 */
package com.dravitia.sdk.plugins.gleemobile.view;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dravitia.androidlibs.Callback;
import com.dravitia.androidlibs.ResUtil;
import com.dravitia.androidlibs.view.DialogBase;
import com.dravitia.androidlibs.view.LoadingDialog;
import com.dravitia.sdklibs.server.HttpGameClient;
import com.dravitia.sdklibs.utils.PluginHelper;

public class MobileLoginDialog extends DialogBase {
    /**
     * Id of the loading indicator shown on submit, kept so that done hides that same indicator; it
     * stays -1 until the first submit.
     */
    int loadingId = -1;
    /**
     * Seconds the send button stays locked after a code is sent.
     */
    long retryTime = 60;

    public MobileLoginDialog(boolean isBind, HttpGameClient client, Callback.Three<String, String, Callback.One<Boolean>> callback) {
        super(PluginHelper.getMainActivity(), "Glee.Dialog_Mobile", "glee_mobile_login_dialog");
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        final TextView titleView = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "title"));
        final EditText phone_number = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "phone_number"));
        final EditText code = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "code"));
        final Button getButton = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "get"));
        final Button mobileButton = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "btn_login"));
        final Button closeBtn = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "close_button"));


        // Closing hands null for the phone and code, so the caller hears that nothing came.
        closeBtn.setOnClickListener(v -> {
            dismiss();
            callback.execute(null, null, null);
        });

        // Bind mode swaps the title and the submit label; the layout and behaviour are the same as
        // for login.
        if (isBind) {
            titleView.setText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_title_mobile_bind"));
            mobileButton.setText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_phone_bind"));
        }


        getButton.setOnClickListener(v -> {
            String number = phone_number.getText().toString();
            // Only the length is checked, so any 11-character entry passes and the server decides
            // whether the number is valid.
            if (number.length() != 11) {
                toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "input_phone_number")));
            } else {
                JSONObject data = new JSONObject();
                data.put("phone", number);
                // Disabled before the request so repeated taps cannot send several codes while one
                // is in flight.
                getButton.setEnabled(false);
                getButton.setAlpha(0.5f);
                client.request("user/sendPhoneCode", data, (result) -> {
                    if (result.ok) {
                        toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_send_message")));
                        getButton.setEnabled(false);
                        getButton.setAlpha(0.5f);
                        // The ${seconds} placeholder in the label template is replaced with the
                        // remaining seconds, which start at 60.
                        getButton.setText(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_retry_time"))
                                .replace("${seconds}", retryTime + ""));
                        var timer = new java.util.Timer();
                        var before = (new java.util.Date()).getTime();
                        // count down the retry time once a second on the UI thread
                        timer.schedule(new java.util.TimerTask() {

                            @Override
                            public void run() {
                                // Needed because a TimerTask runs on the Timer's own thread, which
                                // must not touch views.
                                PluginHelper.runOnUiThreadSafe(() -> {
                                    var now = (new java.util.Date()).getTime();
                                    // Remaining time comes from wall-clock time since the send
                                    // rather than from a tick count, so late ticks do not drift:
                                    // 2500 ms elapsed gives 60 - 2 = 58.
                                    long secs = retryTime - (now - before) / 1000;
                                    getButton.setText(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_retry_time"))
                                            .replace("${seconds}", secs + ""));
                                    // Once 60 s have passed, secs reaches 0; the button gets its
                                    // enabled state and original label back, and the timer is
                                    // cancelled so the ticks stop.
                                    if (secs <= 0) {
                                        getButton.setEnabled(true);
                                        getButton.setAlpha(1f);
                                        getButton.setText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_title_get"));
                                        timer.cancel();
                                    }
                                });

                            }
                        }, 0, 1000);
                    } else {
                        // A reply without ok shows the invalid-phone message and unlocks the
                        // button at once, with no countdown.
                        toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "input_phone_number")));
                        getButton.setEnabled(true);
                        getButton.setAlpha(1f);
                    }
                }, err -> {
                    // A network failure also unlocks the button, so the user can try again.
                    toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_network_error")));
                    getButton.setEnabled(true);
                    getButton.setAlpha(1f);
                }, HttpResult.class);

            }
        });
        mobileButton.setOnClickListener(v -> {
            String number = phone_number.getText().toString();
            if (number.length() != 11) {
                toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "input_phone_number")));
            } else {
                String codeNumber = code.getText().toString();
                if (codeNumber.length() != 6) {
                    toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "input_code_number")));
                } else {
                    // Shown before the callback so the user sees progress while the callback's
                    // request runs.
                    loadingId = LoadingDialog.showLoading(PluginHelper.getMainActivity());
                    // done(true) hides the loading indicator and dismisses the dialog; done(false)
                    // only hides the indicator and keeps the entered values for another try.
                    callback.execute(number, codeNumber, (b) -> {
                        LoadingDialog.hideLoading(loadingId);
                        if (b) {
                            dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Resolves a string resource through the main activity and returns it as a plain String.
     */
    String getText(int id) {
        return PluginHelper.getMainActivity().getText(id).toString();
    }

    /**
     * Response type for the send-code request; only its ok flag is read.
     */
    static class HttpResult extends HttpGameClient.HttpResponseData<JSONObject> {
    }
}
