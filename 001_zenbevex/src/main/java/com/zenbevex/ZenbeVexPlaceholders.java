/*
 * Supplies PlaceholderAPI values about a player's generators: how many are placed, the limit, the
 * slots remaining and how the limit is made up. Each request recomputes the limit from three
 * parts: the base config value (default 4), the plugin's permission bonus and the player's extra
 * slots in the config. The identifier then picks which value to return.
 */
package com.zenbevex;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

/**
 * Registered under "zenbevex", so placeholders read as %zenbevex_gens_placed% and so on.
 */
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

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
        if (player == null) {
            // Requests without a player, such as from the console, get an empty string.
            return "";
        }

        // Get the generator count for the player
        int placed = plugin.getGeneratorManager().getPlayerGeneratorCount(player.getUniqueId());
        int baseLimit = plugin.getConfig().getInt("base-generator-limit", 4);
        int extraFromPermissions = plugin.getExtraGenSlotsFromPermissions(player);
        // The path is "players.<uuid>.extra-slots", and a missing value counts as 0.
        int extraFromCommand = plugin.getConfig().getInt("players." + player.getUniqueId() + ".extra-slots", 0);
        // For example, base 4, permission bonus 2 and extra 1 give a limit of 7.
        int maxGens = baseLimit + extraFromPermissions + extraFromCommand;

        switch (identifier) {
            case "gens_placed":
                return String.valueOf(placed);
                
            case "gens_limit":
                return String.valueOf(maxGens);
                
            case "gens_remaining":
                // This is floored at zero when a player is over the limit, so 6 placed against a
                // limit of 4 shows 0.
                return String.valueOf(Math.max(0, maxGens - placed));
                
            case "gens_progress":
                return placed + "/" + maxGens;
                
            case "gens_percent":
                if (maxGens > 0) {
                    // For example, 3 of 4 gives "75.0%". The value can exceed 100 when placed is
                    // above the limit. The format uses the default locale, so the decimal
                    // separator may differ.
                    double percent = ((double) placed / maxGens) * 100;
                    return String.format("%.1f%%", percent);
                }
                // A limit of zero or less skips the division.
                return "0.0%";
                
            case "gens_base_limit":
                return String.valueOf(baseLimit);
                
            case "gens_perm_bonus":
                return String.valueOf(extraFromPermissions);
                
            case "gens_extra_slots":
                return String.valueOf(extraFromCommand);

            default:
                // Null tells PlaceholderAPI the placeholder is unknown, so the original text is
                // left in place.
                return null;
        }
    }
}
