/*
 * Exposes a player's generator count and slot limit to PlaceholderAPI under the zenbevex prefix.
 * Each request recomputes the limit from the plugin's config and permission bonus, with the same
 * sum used at placement.
 */
package com.zenbevex;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public class ZenbeVexPlaceholders extends PlaceholderExpansion {

    private final ZenbeVex plugin;

    public ZenbeVexPlaceholders(ZenbeVex plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "zenbevex";
    }

    @Override
    public String getAuthor() {
        return plugin.getDescription().getAuthors().toString();
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
        // Without a player there is no count or limit, so an empty string is returned.
        if (player == null) {
            return "";
        }

        // Every value is computed before the switch, even when the request needs only one.
        int placed = plugin.getGeneratorManager().getPlayerGeneratorCount(player.getUniqueId());
        int baseLimit = plugin.getConfig().getInt("base-generator-limit", 4);
        int extraFromPermissions = plugin.getExtraGenSlotsFromPermissions(player);
        int extraFromCommand = plugin.getConfig().getInt("players." + player.getUniqueId() + ".extra-slots", 0);
        int maxGens = baseLimit + extraFromPermissions + extraFromCommand;

        switch (identifier) {
            case "gens_placed":
                return String.valueOf(placed);
            case "gens_limit":
                return String.valueOf(maxGens);
            case "gens_remaining":
                // Clamped at zero for players whose limit fell below what they placed, such as 9
                // placed against a limit of 6.
                return String.valueOf(Math.max(0, maxGens - placed));
            case "gens_progress":
                return placed + "/" + maxGens;
            case "gens_percent":
                // Avoids dividing by a zero limit; 3 placed of 8 gives "37.5%".
                if (maxGens > 0) {
                    double percent = (double) placed / maxGens * 100.0;
                    return String.format("%.1f%%", percent);
                }
                return "0.0%";
            case "gens_base_limit":
                return String.valueOf(baseLimit);
            case "gens_perm_bonus":
                return String.valueOf(extraFromPermissions);
            case "gens_extra_slots":
                return String.valueOf(extraFromCommand);
            // Unknown identifiers return null, leaving the placeholder unhandled.
            default:
                return null;
        }
    }
}
