/*
 * Talks JSON to the game's server (accountServerUrl in the app config). request posts a body to a
 * path with OkHttp off the UI thread, parses the reply with fastjson into the caller's response
 * class and calls back on the UI thread. When the suppliers are set (after a login) every body
 * also carries token, roleId, openId and gametoken. The session client is the one the last login
 * set up; requests that need the user go through it.
 */
package com.dravitia.sdklibs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.dravitia.androidlibs.Callback;
import com.dravitia.sdklibs.tasks.ErrorInfo;
import com.dravitia.sdklibs.utils.PluginHelper;

import java.io.IOException;
import java.util.function.Supplier;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpGameClient {
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient httpClient = new OkHttpClient();
    /**
     * fastjson's generated (ASM) readers fail on r when a public subclass names its type
     * (NoSuchFieldError: r); the reflective reader fills it.
     */
    private static final ParserConfig parserConfig = new ParserConfig();

    static {
        parserConfig.setAsmEnable(false);
    }

    private static HttpGameClient sessionClient;

    public Supplier<String> getToken;
    public Supplier<String> getRoleId;
    public Supplier<String> getOpenId;
    public Supplier<String> getGameToken;

    public static HttpGameClient getSessionClient() {
        return sessionClient;
    }

    public static void setSessionClient(HttpGameClient client) {
        sessionClient = client;
    }

    public <T extends HttpResponseData<?>> void request(String path, Object body, Callback.One<T> onResult,
                                                        Callback.One<ErrorInfo> onError, Class<T> responseClass) {
        JSONObject json = (JSONObject) JSON.toJSON(body);
        put(json, "token", getToken);
        put(json, "roleId", getRoleId);
        put(json, "openId", getOpenId);
        put(json, "gametoken", getGameToken);

        Request request = new Request.Builder()
                .url(PluginHelper.getStringParameter("accountServerUrl") + "/" + path)
                .post(RequestBody.create(json.toJSONString(), JSON_TYPE))
                .build();
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ErrorInfo error = new ErrorInfo("网络请求失败", path + ": " + e, -1);
                PluginHelper.runOnUiThreadSafe(() -> onError.run(error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                T data;
                try {
                    data = JSON.parseObject(text, responseClass, parserConfig);
                    data.rawData = JSON.parseObject(text);
                } catch (RuntimeException e) {
                    ErrorInfo error = new ErrorInfo("服务器返回错误", path + ": HTTP " + response.code() + " " + e + " " + text, response.code());
                    PluginHelper.runOnUiThreadSafe(() -> onError.run(error));
                    return;
                }
                PluginHelper.runOnUiThreadSafe(() -> onResult.run(data));
            }
        });
    }

    /**
     * Keys the body already has with a value are left as they are.
     */
    private static void put(JSONObject json, String key, Supplier<String> supplier) {
        if (supplier != null && json.get(key) == null) {
            String value = supplier.get();
            if (value != null) {
                json.put(key, value);
            }
        }
    }

    /**
     * The server's reply {ok, m, r}; a subclass names the type of r (class X extends
     * HttpResponseData<Item>) so that fastjson fills it. rawData is the whole reply as parsed.
     */
    public static class HttpResponseData<T> {
        public boolean ok;
        public String m;
        public T r;
        public JSONObject rawData;

        public boolean isSucceed() {
            return ok;
        }

        public String getMessage() {
            return m;
        }

        public int getCode() {
            if (rawData != null && rawData.get("code") != null) {
                return rawData.getIntValue("code");
            }
            return ok ? 0 : -1;
        }

        public T getData() {
            return r;
        }
    }
}
