/*
 * Shows the registration form and sends it to user/loginAccount as type 2 through the given
 * client, so a successful reply is handled just like a login. After the local checks pass, it
 * shows a spinner. When the reply has ok true, it dismisses itself and passes a LoginServerResult
 * built from the reply, together with the username, to loginCallback. The login button swaps back
 * to GleeLoginDialog with the same callback and client.
 */
package com.dravitia.sdk.plugins.gleeaccount.view;

import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dravitia.androidlibs.Callback;
import com.dravitia.androidlibs.ResUtil;
import com.dravitia.androidlibs.view.DialogBase;
import com.dravitia.androidlibs.view.LoadingDialog;
import com.dravitia.sdk.plugins.gleeaccount.addons.MyServedUser;
import com.dravitia.sdklibs.server.HttpGameClient;
import com.dravitia.sdklibs.server.protols.LoginServerResult;
import com.dravitia.sdklibs.server.protols.ServedLoginInfo;
import com.dravitia.sdklibs.utils.LogUtils;
import com.dravitia.sdklibs.utils.PluginHelper;

import java.util.regex.Pattern;

public class GleeRegisterDialog extends DialogBase {

    /**
     * Holds the spinner id shared by the reply and failure handlers.
     */
    int loadingId = -1;

    public GleeRegisterDialog(ServedLoginInfo serverInfo, Callback.Two<LoginServerResult, String> loginCallback, HttpGameClient client) {
        super(PluginHelper.getMainActivity(), "Glee.Dialog_Account", "glee_register_dialog_account");
        setCanceledOnTouchOutside(false);
        EditText et_username = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "user_name"));
        EditText et_password = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "password"));
        EditText et_password2 = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "password2"));
        Button btn_register = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "btn_commit"));
        Button btn_login = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "btn_login"));
        Button btn_close = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "close_button"));
        // Closing reports a null result, so the caller hears that no login came.
        btn_close.setOnClickListener((view) -> {
                    dismiss();
                    loginCallback.execute(null, null);
                }
        );

        GleeRegisterDialog dialog = this;

        btn_login.setOnClickListener((view) -> {
            // The dialog is dismissed before the login dialog opens, and the same callback and
            // client are passed on, so a login started from here ends in the same place.
            dialog.dismiss();
            new GleeLoginDialog(serverInfo, loginCallback, client).show();
        });
        btn_register.setOnClickListener((view) -> {
            // Rules are checked in order and the first failure wins: a 19-character name shows the
            // length message even if it also holds characters outside the pattern.
            if (et_username.getText().toString().equals("")) {
                dialog.toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_input_username")));
            } else if (et_username.getText().toString().length() < 6 || et_username.getText().toString().length() > 18) {
                dialog.toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_input_username_length")));
            } else if (et_password.getText().toString().equals("")) {
                dialog.toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_input_password")));
            } else if (et_password.getText().toString().equals(et_password2.getText().toString()) == false) {
                dialog.toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_input_password")));
            } else if (!Pattern.matches("^[a-zA-Z0-9_]+$", et_username.getText().toString())) {
                dialog.toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_input_username_comp")));
            } else {
                loadingId = LoadingDialog.showLoading(PluginHelper.getMainActivity());

                JSONObject json = new JSONObject();
                json.put("account", et_username.getText().toString());
                json.put("password", et_password.getText().toString());
                json.put("node", serverInfo.loginNode);
                json.put("type", 2);
                json.put("clientSystemInfo", LogUtils.getSystemInfo());
                // The reply is parsed into MyServedUser.ResponseData. When ok is false, the
                // server's message m is shown and the dialog stays open.
                client.request("user/loginAccount", json, data -> {
                    LoadingDialog.hideLoading(loadingId);
                    if (data.ok == false) {
                        dialog.toast(data.m);
                        return;
                    }

                    dialog.dismiss();
                    // rawData and serverData are copied from the reply; recordData is left for the
                    // callback to fill in.
                    LoginServerResult r = new LoginServerResult();
                    r.rawData = data.rawData;
                    r.serverData = data.r;
                    loginCallback.execute(r, et_username.getText().toString());


                }, v -> {
                    // A failed request hides the spinner and shows the register-failure string;
                    // the input stays in place.
                    LoadingDialog.hideLoading(loadingId);
                    dialog.toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_register_failure")));

                }, MyServedUser.ResponseData.class);
            }
        });
    }

    String getText(int id) {
        return PluginHelper.getMainActivity().getText(id).toString();
    }


}
