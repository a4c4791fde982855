/*
 * Shows the account login form and sends its input to user/loginAccount as type 1 through the
 * HttpGameClient it was given. Input is checked locally first; the dialog closes only after the
 * server replies ok, and then it passes the built LoginServerResult and the typed username to
 * loginCallback. The register button swaps this dialog for GleeRegisterDialog, which gets the same
 * callback and client, so either screen ends in the same callback.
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

public class GleeLoginDialog extends DialogBase {

    /**
     * Holds the id returned by showLoading so that both the reply handler and the failure handler
     * hide the same spinner.
     */
    int loadingId = -1;

    public GleeLoginDialog(ServedLoginInfo serverInfo, Callback.Two<LoginServerResult, String> loginCallback, HttpGameClient client) {
        /// Dialog_Account --  DialogBase
        /// glee_login_dialog_account -- glee_login_dialog_account.xml
        super(PluginHelper.getMainActivity(), "Glee.Dialog_Account", "glee_login_dialog_account");
        setCanceledOnTouchOutside(false);
        EditText et_username = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "user_name"));
        EditText et_password = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "password"));
        Button btn_register = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "btn_commit"));
        Button btn_login = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "btn_login"));
        Button btn_close = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "close_button"));
        // Closing reports a null result, so the caller hears that no login came.
        btn_close.setOnClickListener((view) -> {
                    dismiss();
                    loginCallback.execute(null, null);
                }
        );

        GleeLoginDialog dialog = this;
        // The dialog is dismissed before the register dialog opens, so only one account dialog is
        // shown at a time.
        btn_register.setOnClickListener(view -> {
            dialog.dismiss();
            new GleeRegisterDialog(serverInfo, loginCallback, client).show();
        });

        btn_login.setOnClickListener((view) -> {
            // Checks run in order and stop at the first failure: empty name, length outside 6–18,
            // empty password, then the name pattern. "abc" fails on length, while "abc-def" passes
            // length but fails the pattern because of the hyphen.
            if (et_username.getText().toString().equals("")) {
                dialog.toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_input_username")));
                return;
            }
            if (et_username.getText().toString().length() < 6 || et_username.getText().toString().length() > 18) {
                dialog.toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_input_username_length")));
                return;
            }
            if (et_password.getText().toString().equals("")) {
                dialog.toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_input_password")));
                return;
            }

            if (!Pattern.matches("^[a-zA-Z0-9_]+$", et_username.getText().toString())) {
                dialog.toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_input_username_comp")));
                return;
            }

            loadingId = LoadingDialog.showLoading(PluginHelper.getMainActivity());

            JSONObject json = new JSONObject();
            json.put("account", et_username.getText().toString());
            json.put("password", et_password.getText().toString());
            json.put("node", serverInfo.loginNode);
            json.put("type", 1);
            json.put("clientSystemInfo", LogUtils.getSystemInfo());
            // data.r is the parsed ServerData that becomes serverData. When ok is false, the
            // server's message m is shown and the dialog stays open so the user can try again.
            client.request("user/loginAccount", json, data -> {
                LoadingDialog.hideLoading(loadingId);
                if (data.ok == false) {
                    dialog.toast(data.m);
                    return;
                }
                dialog.dismiss();
                LoginServerResult r = new LoginServerResult();
                r.rawData = data.rawData;
                r.serverData = data.r;
                // The username is read again from the field when the reply arrives; the dialog has
                // already been dismissed at this point.
                loginCallback.execute(r, et_username.getText().toString());

            }, v -> {
                // A failed request hides the spinner and shows a generic login-failure string; the
                // dialog stays open.
                LoadingDialog.hideLoading(loadingId);
                dialog.toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_login_failure")));

            }, MyServedUser.ResponseData.class);


        });
    }

    String getText(int id) {
        return PluginHelper.getMainActivity().getText(id).toString();
    }


}
