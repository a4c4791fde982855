/*
 * The SDK's entry for the host activity. initActivity reads the app config, starts the crash
 * reporter, loads every plugin and tells each of them of the activity, then starts the keep-alive
 * service; exit stops it. The user, pay and event calls go to the plugins and the game's server.
 */
package com.dravitia.sdk.plugins.gleesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dravitia.sdk.isdkplugin.adtracking.params.LogEventResult;
import com.dravitia.sdk.isdkplugin.channelplugin.ChannelPlugin;
import com.dravitia.sdk.isdkplugin.common.PluginManager;
import com.dravitia.sdk.isdkplugin.sdkcrash.params.SimpleLogCustomEventParams;
import com.dravitia.sdk.isdkplugin.sdksystem.params.SDKExitInfo;
import com.dravitia.sdk.isdkplugin.servedshop.params.ServedPayInfo;
import com.dravitia.sdk.isdkplugin.servedshop.params.ServedPayResult;
import com.dravitia.sdk.isdkplugin.shop.params.PayErrorInfo;
import com.dravitia.sdk.plugins.gleesdk.deamonservices.DeamonService;
import com.dravitia.sdk.plugins.gleeui.MySDKConfig;
import com.dravitia.sdklibs.server.HttpGameClient;
import com.dravitia.sdklibs.server.SharedSDKHttpRequest;
import com.dravitia.sdklibs.tasks.ErrorInfo;
import com.dravitia.sdklibs.tasks.FTaskCallback;
import com.dravitia.sdklibs.tasks.TaskCallback;
import com.dravitia.sdklibs.utils.GameInfo;
import com.dravitia.sdklibs.utils.PackageInfo;
import com.dravitia.sdklibs.utils.PluginHelper;
import com.tencent.bugly.crashreport.CrashReport;

public class GleeSDK {
    /**
     * There is one user for the whole process, and its last login data lasts as long as the class
     * stays loaded.
     */
    private static final GleeUser user = new GleeUser();

    public static void initActivity(Activity activity, Bundle savedInstanceState) {
        // This must run first, because plugins and their add-ons reach the activity through
        // PluginHelper.getMainActivity. MyLocalPush, for one, gets its preferences and alarms that
        // way.
        PluginHelper.setMainActivity(activity);
        // the reporter sends to the configured server before it sends anything at all
        CrashReport.setServerUrl(PluginHelper.getStringParameter("buglyServerUrl"));
        // The application context is passed rather than the activity, and the final false turns
        // off the reporter's debug mode.
        CrashReport.initCrashReport(activity.getApplicationContext(), PluginHelper.getStringParameter("buglyAppId"), false);
        MySDKConfig.inst.init();

        // loadPlugins clears the plugins of any earlier activity, so a recreated activity gets new
        // plugins and new add-ons.
        PluginManager.getInstance().loadPlugins();
        // This loop runs only after every plugin's add-ons are set up. Plugins are visited with
        // bus first, then in the app config's order.
        for (ChannelPlugin plugin : PluginManager.getInstance().getPlugins()) {
            plugin.onActivityCreated(activity, savedInstanceState);
        }
        // The keep-alive service starts last, once every plugin has been given the activity.
        DeamonService.startThisService(activity, DeamonService.class);
    }

    public static GameInfo getGameInfo() {
        return GameInfo.inst;
    }

    public static RequiredPermissionsInfo getRequiredPermissionsInfo() {
        // Each call makes a new object. The permission list is read from the app info when
        // getDynamicPermissions is called, not here.
        return new RequiredPermissionsInfo();
    }

    public static class RequiredPermissionsInfo {
        public String[] getDynamicPermissions() {
            return PluginHelper.getAppInfo().dynamicPermissions.toArray(new String[0]);
        }
    }

    public static void exit(TaskCallback<SDKExitInfo> callback) {
        // Success is reported as soon as the stop is requested. Ending the app is left to the
        // caller, as PlatformUtils.exitApp does.
        DeamonService.stopThisService(PluginHelper.getMainActivity(), DeamonService.class);
        callback.onSuccess(new SDKExitInfo());
    }

    // No plugin of this app listens for the following activity events.
    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public static GleeUser getUser() {
        return user;
    }

    /**
     * Pays through the first plugin whose package registers pay.
     */
    public static void pay(ServedPayInfo info, FTaskCallback<ServedPayResult, PayErrorInfo> callback) {
        for (ChannelPlugin plugin : PluginManager.getInstance().getPlugins()) {
            // This is never null, because initAddons puts in the base system add-on for any plugin
            // that has none.
            PackageInfo packageInfo = plugin.getSDKSystem().getPackageInfo();
            // The first match wins and the search stops there, so if bus and a config plugin both
            // register pay, bus handles it.
            if (packageInfo.registers != null && packageInfo.registers.pay != null) {
                // The callback is passed through unchanged, so the served shop alone reports
                // success or failure.
                plugin.getServedShop().pay(info, callback);
                return;
            }
        }
        // When no plugin registers pay, the call fails at once. The error is non-null, so its
        // code, message and reason fill the PayErrorInfo, and info is not used.
        callback.onFailed(new PayErrorInfo().initWith(new ErrorInfo("no plugin registers pay"), info, null, null));
    }

    public static void logCustomEvent(SimpleLogCustomEventParams params, TaskCallback<LogEventResult> callback) {
        // The three log calls differ only in the server path that the event is posted to.
        logEvent("log/customEvent", params, callback);
    }

    public static void logTrackEvent(SimpleLogCustomEventParams params, TaskCallback<LogEventResult> callback) {
        logEvent("log/trackEvent", params, callback);
    }

    public static void logTrackUserSet(SimpleLogCustomEventParams params, TaskCallback<LogEventResult> callback) {
        logEvent("log/trackUserSet", params, callback);
    }

    /**
     * The event goes with the logged-in user's session where there is one.
     */
    private static void logEvent(String path, SimpleLogCustomEventParams params, TaskCallback<LogEventResult> callback) {
        // LogResponse.class is the type the server's reply is read into.
        SharedSDKHttpRequest.getInstance().tryRequest(path, params, new TaskCallback<LogResponse>() {
            @Override
            public void onSuccess(LogResponse response) {
                // A reply that arrives but is not a success still ends in failure. The server's
                // message fills both text arguments of ErrorInfo, and its code fills the last.
                if (response.isSucceed()) {
                    callback.onSuccess(new LogEventResult());
                } else {
                    callback.onFailed(new ErrorInfo(response.getMessage(), response.getMessage(), response.getCode()));
                }
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                callback.onFailed(errorInfo);
            }
        }, LogResponse.class, true);
    }

    /**
     * The reply's data stays an untyped fastjson JSONObject, and isSucceed alone decides whether
     * the call succeeded.
     */
    public static class LogResponse extends HttpGameClient.HttpResponseData<JSONObject> {
    }
}
