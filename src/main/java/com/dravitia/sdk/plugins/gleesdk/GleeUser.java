/*
 * The SDK's user, served by the first plugin in the app config that has a user add-on. Every
 * successful login and switch passes the real-name gate before the caller hears of it, and its
 * server data is kept for a later bind.
 */
package com.dravitia.sdk.plugins.gleesdk;

import com.dravitia.sdk.isdkplugin.channelplugin.ChannelPlugin;
import com.dravitia.sdk.isdkplugin.common.PluginManager;
import com.dravitia.sdk.isdkplugin.serveduser.ServedUserBase;
import com.dravitia.sdk.plugins.gleeui.common.CertificationManager;
import com.dravitia.sdklibs.server.protols.LoginServerResult;
import com.dravitia.sdklibs.server.protols.ServedBindInfo;
import com.dravitia.sdklibs.server.protols.ServedLoginInfo;
import com.dravitia.sdklibs.tasks.ErrorInfo;
import com.dravitia.sdklibs.tasks.TaskCallback;
import com.dravitia.sdklibs.utils.AppInfo;
import com.dravitia.sdklibs.utils.PluginHelper;

public class GleeUser {
    private LoginServerResult.ServerData lastServerData;

    private ServedUserBase servedUser() {
        for (AppInfo.SDKConfig config : PluginHelper.getAppInfo().sdkConfigs) {
            ChannelPlugin plugin = PluginManager.getInstance().getPlugin(config.name);
            if (plugin != null && plugin.getServedUser() != null) {
                return plugin.getServedUser();
            }
        }
        throw new IllegalStateException("no plugin in the app config serves users");
    }

    public void login(ServedLoginInfo info, TaskCallback<LoginServerResult> callback) {
        servedUser().login(info, throughCertification(callback));
    }

    public void accountSwitch(ServedLoginInfo info, TaskCallback<LoginServerResult> callback) {
        servedUser().accountSwitch(info, throughCertification(callback));
    }

    private TaskCallback<LoginServerResult> throughCertification(TaskCallback<LoginServerResult> callback) {
        return new TaskCallback<LoginServerResult>() {
            @Override
            public void onSuccess(LoginServerResult result) {
                lastServerData = result.serverData;
                CertificationManager.getInstance().checkCertification(result, () -> callback.onSuccess(result));
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                callback.onFailed(errorInfo);
            }
        };
    }

    public boolean isLogined() {
        return servedUser().isLogined();
    }

    public LoginServerResult.RecordData getRecordData() {
        return servedUser().getRecordData();
    }

    /**
     * Binds the visitor of the last login to an account or phone.
     */
    public void enterPlatform(ServedBindInfo info, TaskCallback<LoginServerResult> callback) {
        info.serverData = lastServerData;
        servedUser().bind(info, callback);
    }
}
