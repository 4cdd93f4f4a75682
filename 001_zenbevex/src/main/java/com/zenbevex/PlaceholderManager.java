package com.zenbevex;

/**
 * Registers the zenbevex PlaceholderAPI expansion when PlaceholderAPI is installed. Without it the
 * plugin runs as usual, just with no placeholders.
 */
public class PlaceholderManager {

    public PlaceholderManager(ZenbeVex plugin) {
        if (plugin.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new ZenbeVexPlaceholders(plugin).register();
            plugin.getLogger().info("PlaceholderAPI found, placeholders registered");
        } else {
            plugin.getLogger().info("PlaceholderAPI not found, placeholders disabled");
        }
    }
}
