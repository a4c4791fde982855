/*
 * Implements a served-user login that uses a phone number and an SMS code, and keeps the last
 * login record as JSON in platform storage under a key built from the plugin's package name. A
 * stored record counts as logged in: login then refreshes the session by open id, and otherwise
 * shows MobileLoginDialog and posts the phone and code to the server. Binding reuses the same
 * dialog to attach a phone to a visitor account. Every success path rewrites the stored record
 * from the server data before reporting it, and logout clears it. init must run first, because it
 * sets client and plugin.
 */
package com.dravitia.sdk.plugins.gleemobile.addons;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dravitia.androidlibs.PlatformUtils;
import com.dravitia.sdk.isdkplugin.channelplugin.ChannelPlugin;
import com.dravitia.sdk.isdkplugin.serveduser.ServedUserBase;
import com.dravitia.sdk.plugins.gleemobile.view.MobileLoginDialog;
import com.dravitia.sdklibs.common.AnyParams;
import com.dravitia.sdklibs.server.HttpGameClient;
import com.dravitia.sdklibs.server.SharedSDKHttpRequest;
import com.dravitia.sdklibs.server.protols.LoginServerResult;
import com.dravitia.sdklibs.server.protols.ServedBindInfo;
import com.dravitia.sdklibs.server.protols.ServedLoginInfo;
import com.dravitia.sdklibs.tasks.ErrorInfo;
import com.dravitia.sdklibs.tasks.TaskCallback;

public class MyServedUser extends ServedUserBase {
    /**
     * Session client created in init; it is also handed to the login dialog, so code requests and
     * phone login share it.
     */
    HttpGameClient client;
    ChannelPlugin plugin;

    @Override
    public void init(ChannelPlugin plugin) {
        client = SharedSDKHttpRequest.createSessionClient();
        this.plugin = plugin;

    }

    public String getModuleName() {
        return plugin.getSDKSystem().getPackageInfo().name;
    }

    public String getStorageName() {
        // Storage key for everything in this class: a package name of demo gives login-demo, and
        // isLogined, getRecordData and logout all read or write this same key.
        return "login-" + getModuleName();
    }

    @Override
    public void login(ServedLoginInfo info, TaskCallback<LoginServerResult> callback) {

        // Any saved record counts as logged in, so a returning user skips the dialog and only
        // refreshes the session by open id.
        if (isLogined()) {
            loginByOpenId(info, callback);
            return;
        }
        loginByView(info, callback);
    }

    public void loginByOpenId(ServedLoginInfo info, TaskCallback<LoginServerResult> callbacks) {
        // The saved record supplies the open id that is sent to the server.
        LoginServerResult.RecordData recordData = getRecordData();
        var self = this;
        SharedSDKHttpRequest.getInstance().loginByOpenId(recordData.openId, info, new TaskCallback<LoginServerResult>() {
            @Override
            public void onSuccess(LoginServerResult result) {
                // Re-reads the saved record and overlays the open id, token and registration time
                // from the server, so other stored fields such as account are kept.
                result.recordData = self.getRecordData();
                result.recordData.openId = result.serverData.openId;
                result.recordData.token = result.serverData.token;
                result.recordData.gameRegDate = result.serverData.createTime;

                // Saving before onSuccess means the caller already sees the updated isLogined and
                // getRecordData when it is notified.
                PlatformUtils.getInstance().save(self.getStorageName(), JSON.toJSONString(result.recordData));
                callbacks.onSuccess(result);
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                callbacks.onFailed(errorInfo);
            }
        });
    }

    @Override
    public void bind(ServedBindInfo info, TaskCallback<LoginServerResult> callback) {
        // Checked up front because a successful bind writes the phone back into info.serverData.
        if (info.serverData == null) {
            callback.onFailed(new ErrorInfo("必须设置serverData"));
            return;
        }

        var user = this;
        // Bind mode only changes the dialog texts; this lambda runs on each submit with the
        // entered phone and code, and with a null phone when the dialog is closed.
        var dialog = new MobileLoginDialog(true, client, (phone, code, done) -> {
            if (phone == null) {
                callback.onFailed(new ErrorInfo("用户取消"));
                return;
            }
            var bindData = new SharedSDKHttpRequest.BindAccountRequsetData();
            bindData.visitorOpenId = info.visitorOpenId;
            bindData.phone = phone;
            bindData.code = code;
            bindData.type = 6;
            SharedSDKHttpRequest.getInstance().bindingAccount(HttpGameClient.getSessionClient(), bindData, new TaskCallback<LoginServerResult.ServerData>() {
                @Override
                public void onSuccess(LoginServerResult.ServerData result) {
                    // 绑定成功，本地记录信息
                    done.run(true);
                    // Keeps the caller's server data in step with the newly bound phone.
                    info.serverData.phone = phone;

                    var newResult = new LoginServerResult();
                    newResult.serverData = result;
                    // Starts from the saved record when there is one, so fields the bind
                    // response does not carry stay as they were; a visitor with none gets a new
                    // record.
                    newResult.recordData = user.isLogined() ? user.getRecordData() : new LoginServerResult.RecordData();
                    newResult.recordData.openId = newResult.serverData.openId;
                    newResult.recordData.token = newResult.serverData.token;
                    newResult.recordData.gameRegDate = newResult.serverData.createTime;
                    PlatformUtils.getInstance().save(user.getStorageName(), JSON.toJSONString(newResult.recordData));
                    callback.onSuccess(newResult);
                }

                @Override
                public void onFailed(ErrorInfo errorInfo) {
                    // false hides the loading indicator but leaves the dialog open, so the user
                    // can retry with another code.
                    done.run(false);
                    callback.onFailed(errorInfo);
                }
            });
        });
        dialog.show();
    }

    @Override
    public boolean isLogined() {
        // Only checks that something is stored under the key; the token itself is not checked
        // here.
        return PlatformUtils.getInstance().load(getStorageName()) != null;
    }


    @Override
    public void logout(AnyParams params, TaskCallback callback) {
        // Saving null under the key is what makes isLogined return false afterwards; success is
        // reported without any server call.
        PlatformUtils.getInstance().save(getStorageName(), null);

        callback.onSuccess(null);
    }

    @Override
    public void accountSwitch(ServedLoginInfo info, TaskCallback callback) {
        // Always shows the dialog, even when a record exists; a successful login there overwrites
        // the saved record.
        loginByView(info, callback);
    }

    protected void loginByView(ServedLoginInfo info, TaskCallback<LoginServerResult> callback) {
        var dialog = new MobileLoginDialog(false, client, (phone, code, done) -> {
            // A null phone means the dialog was closed.
            if (phone == null) {
                callback.onFailed(new ErrorInfo("用户取消"));
                return;
            }
            var data = new JSONObject();
            data.put("phone", phone);
            data.put("code", code);
            SharedSDKHttpRequest.getInstance().tryLoginRequest(client, "user/loginPhone",
                    data,
                    new TaskCallback<LoginServerResult.ServerData>() {
                        @Override
                        public void onSuccess(LoginServerResult.ServerData result) {
                            // 登陆成功，本地记录信息
                            done.run(true);

                            var newResult = new LoginServerResult();
                            newResult.serverData = result;
                            // Unlike the open id path, phone login builds a fresh record, so only
                            // open id, token, account and registration time are stored.
                            newResult.recordData = new LoginServerResult.RecordData();
                            newResult.recordData.openId = newResult.serverData.openId;
                            newResult.recordData.token = newResult.serverData.token;
                            newResult.recordData.account = newResult.serverData.account;
                            newResult.recordData.gameRegDate = newResult.serverData.createTime;
                            PlatformUtils.getInstance().save(getStorageName(), JSON.toJSONString(newResult.recordData));
                            callback.onSuccess(newResult);
                        }

                        @Override
                        public void onFailed(ErrorInfo errorInfo) {
                            done.run(false);
                            callback.onFailed(errorInfo);
                        }
                    }, ResponseData.class);
        });

        dialog.show();
    }

    @Override
    public LoginServerResult.RecordData getRecordData() {
        // Returns null when nothing is stored; each call parses a new object, so changes to it are
        // not kept until they are saved again.
        var str = PlatformUtils.getInstance().load(getStorageName());
        if (str != null) {
            return JSON.parseObject(str, LoginServerResult.RecordData.class);
        }
        return null;
    }

    /**
     * Concrete subclass that fixes ServerData as the payload type, so the class token passed to
     * tryLoginRequest carries it.
     */
    public static class ResponseData extends HttpGameClient.HttpResponseData<LoginServerResult.ServerData> {
    }
}
