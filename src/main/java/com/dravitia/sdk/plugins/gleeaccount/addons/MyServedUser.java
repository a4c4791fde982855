/*
 * Runs the account flow for this plugin and keeps the signed-in user's record as JSON in
 * PlatformUtils storage. login either reuses a stored openId silently or shows GleeLoginDialog;
 * bind shows GleeRegisterAndBindDialog. Each success path builds a LoginServerResult.RecordData,
 * saves it under getStorageName(), and then calls the caller's callback. Whether a user counts as
 * logged in depends only on whether that storage key holds a value. init must run first, because
 * plugin and client are used by nearly every method.
 */
package com.dravitia.sdk.plugins.gleeaccount.addons;

import com.alibaba.fastjson.JSON;
import com.dravitia.androidlibs.PlatformUtils;
import com.dravitia.sdk.isdkplugin.channelplugin.ChannelPlugin;
import com.dravitia.sdk.isdkplugin.serveduser.ServedUserBase;
import com.dravitia.sdk.plugins.gleeaccount.view.GleeLoginDialog;
import com.dravitia.sdk.plugins.gleeaccount.view.GleeRegisterAndBindDialog;
import com.dravitia.sdklibs.common.AnyParams;
import com.dravitia.sdklibs.server.HttpGameClient;
import com.dravitia.sdklibs.server.SharedSDKHttpRequest;
import com.dravitia.sdklibs.server.protols.LoginServerResult;
import com.dravitia.sdklibs.server.protols.ServedBindInfo;
import com.dravitia.sdklibs.server.protols.ServedLoginInfo;
import com.dravitia.sdklibs.tasks.ErrorInfo;
import com.dravitia.sdklibs.tasks.TaskCallback;

import java.util.ArrayList;

public class MyServedUser extends ServedUserBase {

    /**
     * Created as a session client in init, then given token/openId getters by loginByView and
     * replaced by the current session client after bind; the login and register dialogs send their
     * requests through it.
     */
    HttpGameClient client;
    ChannelPlugin plugin;

    @Override
    public void init(ChannelPlugin plugin) {
        this.client = SharedSDKHttpRequest.createSessionClient();
        this.plugin = plugin;
    }

    public String getModuleName() {
        return plugin.getSDKSystem().getPackageInfo().name;
    }

    public String getStorageName() {
        // The storage key is the package name with a prefix, so a package named "x" stores its
        // record under "login-x".
        return "login-" + getModuleName();
    }


    @Override
    public void login(ServedLoginInfo serverInfo, TaskCallback<LoginServerResult> callback) {
        // A saved record means the user has signed in before, so login is attempted silently with
        // the stored openId; with no record the login dialog is shown instead.
        if (isLogined()) {
            loginByOpenId(serverInfo, callback);
        } else {
            loginByView(serverInfo, callback);
        }
    }

    /**
     * Precondition: a record must be stored, because getRecordData returns null otherwise and
     * data.openId would then throw.
     */
    public void loginByOpenId(ServedLoginInfo serverInfo, TaskCallback<LoginServerResult> callback) {
        LoginServerResult.RecordData data = getRecordData();
        MyServedUser self = this;
        SharedSDKHttpRequest.getInstance().loginByOpenId(data.openId, serverInfo, new TaskCallback<LoginServerResult>() {
            @Override
            public void onSuccess(LoginServerResult result) {
                // The stored record is reloaded and only openId, token and registration date are
                // refreshed from the server, so the other stored fields such as accountName and
                // bindingInfo carry over.
                result.recordData = self.getRecordData();
                result.recordData.openId = result.serverData.openId;
                result.recordData.token = result.serverData.token;
                result.recordData.gameRegDate = result.serverData.createTime;

                PlatformUtils.getInstance().save(self.getStorageName(), JSON.toJSONString(result.recordData));

                callback.onSuccess(result);
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                callback.onFailed(errorInfo);
            }
        });
    }

    @Override
    public void bind(ServedBindInfo serverInfo,
                     TaskCallback<LoginServerResult> callback) {
        // 显示绑定界面
        if (serverInfo.serverData == null) {
            callback.onFailed(new ErrorInfo("必须设置serverData"));
            return;
        }
        // Runs after the bind request succeeds in the dialog, with data the bind result and
        // userName the account typed in, or with null data when the dialog is closed.
        GleeRegisterAndBindDialog dialog = new GleeRegisterAndBindDialog(serverInfo, (data, userName) -> {
            if (data == null) {
                callback.onFailed(new ErrorInfo("用户取消"));
                return;
            }
            LoginServerResult result = new LoginServerResult();
            // serverData is the object serverInfo already holds, not a copy, so setting openId
            // here also changes the caller's serverInfo.
            result.serverData = serverInfo.serverData;
            result.serverData.openId = data.openId;
            result.recordData = new LoginServerResult.RecordData();
            result.recordData.type = this.getModuleName();
            result.recordData.accountName = userName;
            result.recordData.openId = data.openId;
            result.recordData.token = serverInfo.serverData.token;
            result.recordData.gameUserId = serverInfo.serverData.userId + "";
            result.recordData.gameRegDate = serverInfo.serverData.createTime;
            ArrayList<LoginServerResult.BindInfo> binding;
            // The new bind entry is added to the existing bindingInfo list when there is one, or
            // to a new list when bindingInfo is null.
            if (serverInfo.serverData.bindingInfo != null) {
                binding = serverInfo.serverData.bindingInfo;
            } else {
                binding = new ArrayList<>();
            }
            LoginServerResult.BindInfo bindInfo = new LoginServerResult.BindInfo();
            bindInfo.type = 7;
            binding.add(bindInfo);
            result.recordData.bindingInfo = binding;

            // The record is saved before the callback, so isLogined is already true when the
            // caller hears of success; afterwards the client field takes whichever client is
            // currently registered as the session client.
            PlatformUtils.getInstance().save(getStorageName(), JSON.toJSONString(result.recordData));

            // 重新setClient
            client = HttpGameClient.getSessionClient();
            // callback
            callback.onSuccess(result);

        });
        dialog.show();
    }

    @Override
    public boolean isLogined() {
        // Only checks whether the key holds anything; the record itself is not parsed or checked.
        return PlatformUtils.getInstance().load(getStorageName()) != null;
    }

    /**
     * Writes null under the storage key, which is the same value isLogined tests for, and always
     * reports success.
     */
    @Override
    public void logout(AnyParams params, TaskCallback callback) {
        // 清除玩家角色相关信息
        PlatformUtils.getInstance().save(getStorageName(), null);
        callback.onSuccess(null);
    }

    @Override
    public void accountSwitch(ServedLoginInfo serverInfo, TaskCallback callback) {
        // A switch always shows the login dialog and ignores any stored record.
        loginByView(serverInfo, callback);
    }

    protected void loginByView(ServedLoginInfo serverInfo, TaskCallback<LoginServerResult> callback) {
        // The dialog, or the register dialog it opens, calls this lambda after the server accepts
        // the login, when the credentials are saved before the callback runs, or with a null
        // result when it is closed.
        GleeLoginDialog dialog = new GleeLoginDialog(serverInfo, (result, userName) -> {
            if (result == null) {
                callback.onFailed(new ErrorInfo("用户取消"));
                return;
            }
            // 记录相关登录的凭证
            result.recordData = new LoginServerResult.RecordData();
            result.recordData.type = this.getModuleName();
            result.recordData.accountName = userName;
            result.recordData.openId = result.serverData.openId;
            result.recordData.token = result.serverData.token;
            result.recordData.gameUserId = result.serverData.userId + "";
            result.recordData.gameRegDate = result.serverData.createTime;
            // 表示登录过了
            PlatformUtils.getInstance().save(this.getStorageName(), JSON.toJSONString(result.recordData));

            // These getters read this login's server data when they are called, so requests made
            // later through the client carry the token, role id (userId as text), openId and
            // gametoken; the client is then registered as the session client.
            client.getToken = () -> result.serverData.token;
            client.getRoleId = () -> "" + result.serverData.userId;
            client.getOpenId = () -> result.serverData.openId;
            client.getGameToken = () -> result.serverData.gametoken;
            HttpGameClient.setSessionClient(client);

            callback.onSuccess(result);
        }, client);
        dialog.show();
    }


    @Override
    public LoginServerResult.RecordData getRecordData() {
        // Returns null when nothing is stored; otherwise it parses the stored JSON back into a
        // RecordData.
        String str = PlatformUtils.getInstance().load(getStorageName());
        if (str != null) {
            return JSON.parseObject(str, LoginServerResult.RecordData.class);
        } else {
            return null;
        }

    }

    /**
     * A concrete subclass gives the dialogs' requests a class literal to parse responses into,
     * because the generic HttpResponseData type has no class literal for its type argument.
     */
    public static class ResponseData extends HttpGameClient.HttpResponseData<LoginServerResult.ServerData> {
    }
}
