/*
 * One plugin of the SDK, as the app config names it. Its add-ons live in <plugin package>.addons
 * and are found by name: MySDKSystem, MyServedUser, MyServedShop, MyShop and MyLocalPush. Each
 * one that exists is created and given this plugin in initAddons; a plugin without MySDKSystem
 * gets the base one, which describes it by its name.
 */
package com.dravitia.sdk.isdkplugin.channelplugin;

import android.app.Activity;
import android.os.Bundle;

import com.dravitia.sdk.isdkplugin.localpush.LocalPushBase;
import com.dravitia.sdk.isdkplugin.sdksystem.SDKSystemBase;
import com.dravitia.sdk.isdkplugin.servedshop.IServedShop;
import com.dravitia.sdk.isdkplugin.serveduser.ServedUserBase;
import com.dravitia.sdk.isdkplugin.shop.ShopBase;
import com.dravitia.sdklibs.utils.PluginHelper;

public class ChannelPlugin {
    protected String name;
    protected String packageName;

    private SDKSystemBase sdkSystem;
    private ServedUserBase servedUser;
    private IServedShop servedShop;
    private ShopBase shop;
    private LocalPushBase localPush;

    /**
     * Called by PluginManager before initAddons.
     */
    public void attach(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getSDKName() {
        return name;
    }

    public void initAddons() {
        sdkSystem = loadAddon("MySDKSystem");
        if (sdkSystem == null) {
            sdkSystem = new SDKSystemBase();
            sdkSystem.init(this);
        }
        servedUser = loadAddon("MyServedUser");
        servedShop = loadAddon("MyServedShop");
        shop = loadAddon("MyShop");
        localPush = loadAddon("MyLocalPush");
    }

    @SuppressWarnings("unchecked")
    private <T> T loadAddon(String className) {
        Class<?> clazz;
        try {
            clazz = Class.forName(packageName + ".addons." + className);
        } catch (ClassNotFoundException e) {
            return null;
        }
        try {
            Object addon = clazz.getDeclaredConstructor().newInstance();
            clazz.getMethod("init", ChannelPlugin.class).invoke(addon, this);
            return (T) addon;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start add-on " + clazz.getName(), e);
        }
    }

    /**
     * Called once the main activity is created, after every plugin's add-ons are initialised.
     */
    public void onActivityCreated(Activity act, Bundle bundle) {
    }

    public SDKSystemBase getSDKSystem() {
        return sdkSystem;
    }

    public ServedUserBase getServedUser() {
        return servedUser;
    }

    public IServedShop getServedShop() {
        return servedShop;
    }

    public ShopBase getShop() {
        return shop;
    }

    public LocalPushBase getLocalPush() {
        return localPush;
    }

    public Activity getMainActivity() {
        return PluginHelper.getMainActivity();
    }
}
