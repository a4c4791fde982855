/*
 * Shows the form that binds a username and password to the current visitor through
 * SharedSDKHttpRequest.bindingAccount, using the session client that HttpGameClient currently
 * holds. It runs the same local checks as the register form. On success it hides the spinner,
 * passes the ServedBindResult and username to bindCallback, and then closes. On failure it shows a
 * bind-failure message and stays open. Nothing is saved here; saving is left to the callback's
 * owner.
 */
package com.dravitia.sdk.plugins.gleeaccount.view;

import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dravitia.androidlibs.Callback;
import com.dravitia.androidlibs.ResUtil;
import com.dravitia.androidlibs.view.DialogBase;
import com.dravitia.androidlibs.view.LoadingDialog;
import com.dravitia.sdklibs.server.HttpGameClient;
import com.dravitia.sdklibs.server.SharedSDKHttpRequest;
import com.dravitia.sdklibs.server.protols.ServedBindInfo;
import com.dravitia.sdklibs.server.protols.ServedBindResult;
import com.dravitia.sdklibs.tasks.ErrorInfo;
import com.dravitia.sdklibs.tasks.TaskCallback;
import com.dravitia.sdklibs.utils.LogUtils;
import com.dravitia.sdklibs.utils.PluginHelper;

import java.util.regex.Pattern;

public class GleeRegisterAndBindDialog extends DialogBase {

    /**
     * Holds the id from showLoading so that either request outcome can hide the spinner it
     * started.
     */
    int loadingId = -1;

    public GleeRegisterAndBindDialog(ServedBindInfo serverInfo, Callback.Two<ServedBindResult, String> bindCallback) {
        super(PluginHelper.getMainActivity(), "Glee.Dialog_Account", "glee_bind_dialog_account");
        setCanceledOnTouchOutside(false);
        EditText et_username = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "user_name"));
        EditText et_password = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "password"));
        EditText et_password2 = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "password2"));
        Button btn_register = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "btn_commit"));
        Button btn_close = _view.findViewById(ResUtil.getId(PluginHelper.getMainActivity(), "close_button"));
        // Closing reports a null result, so the caller hears that no bind came.
        btn_close.setOnClickListener((view) -> {
                    dismiss();
                    bindCallback.execute(null, null);
                }
        );

        GleeRegisterAndBindDialog self = this;

        btn_register.setOnClickListener((view) -> {
            // The checks form one else-if chain, so only the first failing rule shows a message
            // and no request is sent until all of them pass.
            if (et_username.getText().toString().equals("")) {
                self.toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_input_username")));
            } else if (et_username.getText().toString().length() < 6 || et_username.getText().toString().length() > 18) {
                self.toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_input_username_length")));
            } else if (et_password.getText().toString().equals("")) {
                self.toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_input_password")));
            } else if (et_password.getText().toString().equals(et_password2.getText().toString()) == false) {
                self.toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_input_password")));
            } else if (!Pattern.matches("^[a-zA-Z0-9_]+$", et_username.getText().toString())) {
                self.toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_input_username_comp")));
            } else {
                loadingId = LoadingDialog.showLoading(PluginHelper.getMainActivity());

                JSONObject json = new JSONObject();
                json.put("account", et_username.getText().toString());
                json.put("password", et_password.getText().toString());
                json.put("node", serverInfo.loginNode);
                json.put("type", 2);
                json.put("clientSystemInfo", LogUtils.getSystemInfo());

                SharedSDKHttpRequest.BindAccountRequsetData reqData = new SharedSDKHttpRequest.BindAccountRequsetData();
                // visitorOpenId comes from serverInfo and the account and password come from the
                // fields; they are sent together so the server can attach the new account to that
                // visitor.
                reqData.visitorOpenId = serverInfo.visitorOpenId;
                reqData.account = et_username.getText().toString();
                reqData.password = et_password.getText().toString();
                reqData.type = 7;
                // The client is read from HttpGameClient at the moment of the click, not when the
                // dialog is built, so it is whatever session client is registered at that time.
                SharedSDKHttpRequest.getInstance().bindingAccount(HttpGameClient.getSessionClient(), reqData, new TaskCallback<ServedBindResult>() {
                    @Override
                    public void onSuccess(ServedBindResult result) {
                        LoadingDialog.hideLoading(loadingId);
                        // The callback runs before dismiss, so it sees the dialog and its fields
                        // still open.
                        bindCallback.execute(result, et_username.getText().toString());
                        self.dismiss();
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        LoadingDialog.hideLoading(loadingId);
                        // On failure the dialog stays open with the same input so the user can try
                        // the bind again.
                        self.toast(getText(ResUtil.getStringId(PluginHelper.getMainActivity(), "glee_bind_failure")));
                    }
                });
            }
        });
    }

    String getText(int id) {
        return PluginHelper.getMainActivity().getText(id).toString();
    }


}
