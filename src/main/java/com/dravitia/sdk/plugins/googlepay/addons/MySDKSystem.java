/*
 * SDK system for this plugin. It keeps the owning channel plugin and serves package info parsed
 * from a fixed JSON description.
 */
package com.dravitia.sdk.plugins.googlepay.addons;

import com.dravitia.sdk.isdkplugin.channelplugin.ChannelPlugin;
import com.dravitia.sdk.isdkplugin.sdksystem.SDKSystemBase;
import com.dravitia.sdklibs.utils.PackageInfo;
import com.dravitia.sdklibs.utils.PluginHelper;

public class MySDKSystem extends SDKSystemBase {
	protected static String TAG="MySDKSystem";
	protected ChannelPlugin _plugin;
	
	PackageInfo info=null;
	
	@Override
	public void init(ChannelPlugin plugin) {
		_plugin=plugin;
	}

	@Override
	public PackageInfo getPackageInfo() {
		// The info is parsed on the first call and cached, so later calls return the same object.
		if(info==null){
			info=PluginHelper.toJavaObject("{\"name\":\"googlepay\",\"version\":\"1.0.0\",\"registers\":{   \"pay\":{       \"nameId\":\"\",       \"iconId\":\"\"   }},\"parameters\":{}}", PackageInfo.class);
		}
		
		return info;
	}

}
