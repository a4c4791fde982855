/*
 * The SDK's requests to the game's server, shared by the plugins. A successful login or bind
 * points the client's token/roleId/openId/gametoken at the new server data and makes it the
 * session client, so later requests (orders, events) carry the user's current token.
 */
package com.dravitia.sdklibs.server;

import com.alibaba.fastjson.JSONObject;
import com.dravitia.androidlibs.Callback;
import com.dravitia.sdklibs.server.protols.LoginServerResult;
import com.dravitia.sdklibs.server.protols.ServedLoginInfo;
import com.dravitia.sdklibs.tasks.ErrorInfo;
import com.dravitia.sdklibs.tasks.TaskCallback;

public class SharedSDKHttpRequest {
    private static final SharedSDKHttpRequest instance = new SharedSDKHttpRequest();

    public static SharedSDKHttpRequest getInstance() {
        return instance;
    }

    public static HttpGameClient createSessionClient() {
        return new HttpGameClient();
    }

    public void loginByOpenId(String openId, ServedLoginInfo info, TaskCallback<LoginServerResult> cb) {
        JSONObject body = new JSONObject();
        body.put("openId", openId);
        body.put("node", info.loginNode);
        login(createSessionClient(), "user/loginByOpenId", body, data -> {
            LoginServerResult result = new LoginServerResult();
            result.serverData = data.getData();
            result.rawData = data.rawData;
            cb.onSuccess(result);
        }, cb::onFailed, ServerDataResponse.class);
    }

    public void tryLoginRequest(HttpGameClient client, String path, Object body,
                                TaskCallback<? super LoginServerResult.ServerData> cb,
                                Class<? extends HttpGameClient.HttpResponseData<LoginServerResult.ServerData>> cls) {
        login(client, path, body, data -> cb.onSuccess(data.getData()), cb::onFailed, cls);
    }

    /**
     * On an ok reply the client's suppliers follow the new server data and it becomes the session
     * client; a refusal fails with the server's message.
     */
    private void login(HttpGameClient client, String path, Object body,
                       Callback.One<HttpGameClient.HttpResponseData<LoginServerResult.ServerData>> onOk,
                       Callback.One<ErrorInfo> onFailed,
                       Class<? extends HttpGameClient.HttpResponseData<LoginServerResult.ServerData>> cls) {
        client.request(path, body, data -> {
            if (!data.isSucceed()) {
                onFailed.run(new ErrorInfo(data.getMessage(), data.getMessage(), data.getCode()));
                return;
            }
            LoginServerResult.ServerData serverData = data.getData();
            client.getToken = () -> serverData.token;
            client.getRoleId = () -> "" + serverData.userId;
            client.getOpenId = () -> serverData.openId;
            client.getGameToken = () -> serverData.gametoken;
            HttpGameClient.setSessionClient(client);
            onOk.run(data);
        }, onFailed, cls);
    }

    public void bindingAccount(HttpGameClient client, BindAccountRequsetData data,
                               TaskCallback<? super LoginServerResult.ServerData> cb) {
        tryLoginRequest(client, "user/bindingAccount", data, cb, ServerDataResponse.class);
    }

    public <T extends HttpGameClient.HttpResponseData<?>> void tryRequest(String path, Object body, TaskCallback<T> cb,
                                                                         Class<T> cls, boolean withSession) {
        HttpGameClient client = withSession ? HttpGameClient.getSessionClient() : null;
        if (client == null) {
            client = new HttpGameClient();
        }
        client.request(path, body, cb::onSuccess, cb::onFailed, cls);
    }

    /**
     * @throws IllegalStateException when nobody is logged in
     */
    public String getToken() {
        HttpGameClient client = HttpGameClient.getSessionClient();
        String token = client == null || client.getToken == null ? null : client.getToken.get();
        if (token == null) {
            throw new IllegalStateException("no session token: not logged in");
        }
        return token;
    }

    /**
     * type 7 binds account and password, type 6 binds phone and its SMS code, to the visitor.
     */
    public static class BindAccountRequsetData {
        public String visitorOpenId;
        public String account;
        public String password;
        public String phone;
        public String code;
        public int type;
    }

    static class ServerDataResponse extends HttpGameClient.HttpResponseData<LoginServerResult.ServerData> {
    }
}
