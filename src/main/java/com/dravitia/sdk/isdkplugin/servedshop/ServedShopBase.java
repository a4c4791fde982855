/*
 * A plugin's served-shop add-on.
 */
package com.dravitia.sdk.isdkplugin.servedshop;

import com.dravitia.sdk.isdkplugin.channelplugin.ChannelPlugin;

public abstract class ServedShopBase implements IServedShop {
    /**
     * loadAddon finds this method by reflection and calls it once, right after the no-argument
     * constructor.
     */
    public abstract void init(ChannelPlugin plugin);
}
