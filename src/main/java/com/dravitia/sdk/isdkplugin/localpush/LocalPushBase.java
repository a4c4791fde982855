/*
 * A plugin's local-push add-on: notifications that the device shows by itself at a later time.
 */
package com.dravitia.sdk.isdkplugin.localpush;

import com.dravitia.sdk.isdkplugin.channelplugin.ChannelPlugin;
import com.dravitia.sdk.isdkplugin.localpush.params.AddNotifiesParams;
import com.dravitia.sdk.isdkplugin.localpush.params.RemoveAllLocalNotifiesParams;
import com.dravitia.sdk.isdkplugin.localpush.params.RemoveLocalNotifiesParams;
import com.dravitia.sdklibs.common.AnyResult;
import com.dravitia.sdklibs.tasks.TaskCallback;

public abstract class LocalPushBase {
    /**
     * ChannelPlugin.loadAddon calls this once, right after it creates the add-on with the
     * no-argument constructor and before any other method runs.
     */
    public abstract void init(ChannelPlugin plugin);

    /**
     * MyLocalPush sets one alarm for each notice and saves its identifier, so that removeAllPushes
     * can find it later.
     */
    public abstract void addPushes(AddNotifiesParams params, TaskCallback<AnyResult> callback);

    public abstract void removePushesByID(RemoveLocalNotifiesParams params, TaskCallback<AnyResult> callback);

    /**
     * The parameters have no fields, so the add-on must work out from its own record what to
     * remove.
     */
    public abstract void removeAllPushes(RemoveAllLocalNotifiesParams params, TaskCallback<AnyResult> callback);
}
