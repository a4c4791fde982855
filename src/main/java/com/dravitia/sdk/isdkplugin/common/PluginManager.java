/*
 * Loads the plugins that the app config lists, in order, and "bus", the SDK's own plugin. A
 * plugin's package is com.dravitia.sdk.plugins.<name> ("bus" is gleesdk); its class is the
 * package's MyChannelPlugin where it has one, else the base ChannelPlugin.
 */
package com.dravitia.sdk.isdkplugin.common;

import com.dravitia.sdk.isdkplugin.channelplugin.ChannelPlugin;
import com.dravitia.sdklibs.utils.AppInfo;
import com.dravitia.sdklibs.utils.PluginHelper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class PluginManager {
    public static final String BUS = "bus";
    private static final String PLUGINS_PACKAGE = "com.dravitia.sdk.plugins.";

    private static final PluginManager instance = new PluginManager();
    private final Map<String, ChannelPlugin> plugins = new LinkedHashMap<>();

    public static PluginManager getInstance() {
        return instance;
    }

    /**
     * Replaces whatever an earlier activity loaded.
     */
    public void loadPlugins() {
        plugins.clear();
        load(BUS, PLUGINS_PACKAGE + "gleesdk");
        for (AppInfo.SDKConfig config : PluginHelper.getAppInfo().sdkConfigs) {
            load(config.name, PLUGINS_PACKAGE + config.name);
        }
    }

    private void load(String name, String packageName) {
        ChannelPlugin plugin;
        try {
            plugin = (ChannelPlugin) Class.forName(packageName + ".MyChannelPlugin").getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            plugin = new ChannelPlugin();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plugin " + name, e);
        }
        plugin.attach(name, packageName);
        plugin.initAddons();
        plugins.put(name, plugin);
    }

    public ChannelPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Collection<ChannelPlugin> getPlugins() {
        return plugins.values();
    }
}
