/*
 * A plugin's user add-on: logs the player in against the game's server and keeps the login record.
 */
package com.dravitia.sdk.isdkplugin.serveduser;

import com.dravitia.sdk.isdkplugin.channelplugin.ChannelPlugin;
import com.dravitia.sdklibs.common.AnyParams;
import com.dravitia.sdklibs.server.protols.LoginServerResult;
import com.dravitia.sdklibs.server.protols.ServedBindInfo;
import com.dravitia.sdklibs.server.protols.ServedLoginInfo;
import com.dravitia.sdklibs.tasks.TaskCallback;

public abstract class ServedUserBase {
    /**
     * ChannelPlugin.loadAddon calls this once, right after the no-argument constructor creates the
     * add-on.
     */
    public abstract void init(ChannelPlugin plugin);

    /**
     * GleeUser wraps the callback. On success it keeps the server data and runs the real-name
     * check before the game hears the result.
     */
    public abstract void login(ServedLoginInfo info, TaskCallback<LoginServerResult> callback);

    /**
     * Before calling here, GleeUser.enterPlatform fills info.serverData with the server data from
     * the last login.
     */
    public abstract void bind(ServedBindInfo info, TaskCallback<LoginServerResult> callback);

    public abstract boolean isLogined();

    public abstract void logout(AnyParams params, TaskCallback callback);

    public abstract void accountSwitch(ServedLoginInfo info, TaskCallback callback);

    public abstract LoginServerResult.RecordData getRecordData();
}
