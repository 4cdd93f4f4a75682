package com.zenbevex;

/**
 * Registers the ZenbeVex placeholders with PlaceholderAPI when that plug-in is installed.
 */
public class PlaceholderManager {

    public PlaceholderManager(ZenbeVex plugin) {
        if (plugin.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new ZenbeVexPlaceholders(plugin).register();
            plugin.getLogger().info("PlaceholderAPI found, placeholders registered!");
        }
    }
}
