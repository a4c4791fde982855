/*
 * Android channel plugin for the Google Pay package. It reports the SDK name from the SDK system's
 * package info and initialises the add-on config after the base add-ons. It hands activity
 * creation to the shop singleton.
 */
package com.dravitia.sdk.plugins.googlepay;

import android.app.Activity;
import android.os.Bundle;

import com.dravitia.sdk.isdkplugin.channelplugin.ChannelPlugin;
import com.dravitia.sdk.plugins.googlepay.addons.MySDKConfig;
import com.dravitia.sdk.plugins.googlepay.addons.MyShop;

public class MyChannelPlugin extends ChannelPlugin {

    @Override
    public String getSDKName() {
        return getSDKSystem().getPackageInfo().name;
    }

    @Override
    public void initAddons() {
        super.initAddons();
        MySDKConfig.inst.init();
    }

    @Override
    public void onActivityCreated(Activity act, Bundle bundle) {
        System.out.println("haha");
        // The shop singleton is initialised with the activity and its saved state each time an
        // activity is created.
        MyShop.getInstance().initOnActivityCreated(act, bundle);
    }

}
