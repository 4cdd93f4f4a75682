/*
 * Holds the state of one placed generator (its block location, owner, level and last spawn time)
 * and derives from the plugin configuration what it yields and how often. The denomination lookups
 * and the spawn interval all read the current level, so a setLevel call changes their results on
 * the next call. The last spawn time changes only through updateLastSpawnTime.
 */
package com.zenbevex;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class Generator {
    private final Location location;
    private int level;
    private final UUID owner;
    /**
     * Milliseconds since the epoch, as given by System.currentTimeMillis; it starts at
     * construction time rather than zero.
     */
    private long lastSpawnTime;
    
    public Generator(Location location, int level, UUID owner) {
        this.location = location;
        this.level = level;
        this.owner = owner;
        this.lastSpawnTime = System.currentTimeMillis();
    }
    
    public Location getLocation() {
        return location;
    }
    
    public int getLevel() {
        return level;
    }
    
    public void setLevel(int level) {
        this.level = level;
    }
    
    public UUID getOwner() {
        return owner;
    }
    
    public long getLastSpawnTime() {
        return lastSpawnTime;
    }
    
    public void updateLastSpawnTime() {
        this.lastSpawnTime = System.currentTimeMillis();
    }
    
    /**
     * Walks the keys of money-denominations in the order getKeys returns them, and the first key
     * that matches the level wins. A key with a dash is an inclusive range and any other key is an
     * exact level: for level 30, the key "1-50" gives min 1 and max 50 and matches. With no
     * section or no match the result stays "one". A key that is neither a number nor a range makes
     * parseInt throw NumberFormatException.
     */
    public String getMoneyDenomination(FileConfiguration config) {
        String denomination = "one"; // Default
        ConfigurationSection section = config.getConfigurationSection("money-denominations");
        
        if (section != null) {
            for (String key : section.getKeys(false)) {
                if (key.contains("-")) {
                    // Level range like "1-50"
                    String[] range = key.split("-");
                    int min = Integer.parseInt(range[0]);
                    int max = Integer.parseInt(range[1]);
                    
                    if (level >= min && level <= max) {
                        denomination = section.getString(key);
                        break;
                    }
                } else {
                    // Exact level
                    int exactLevel = Integer.parseInt(key);
                    if (level == exactLevel) {
                        denomination = section.getString(key);
                        break;
                    }
                }
            }
        }
        
        return denomination;
    }
    
    /**
     * Same lookup and the same rules as getMoneyDenomination, read from gem-denominations instead.
     */
    public String getGemDenomination(FileConfiguration config) {
        String denomination = "one"; // Default
        ConfigurationSection section = config.getConfigurationSection("gem-denominations");
        
        if (section != null) {
            for (String key : section.getKeys(false)) {
                if (key.contains("-")) {
                    // Level range like "51-100"
                    String[] range = key.split("-");
                    int min = Integer.parseInt(range[0]);
                    int max = Integer.parseInt(range[1]);
                    
                    if (level >= min && level <= max) {
                        denomination = section.getString(key);
                        break;
                    }
                } else {
                    // Exact level
                    int exactLevel = Integer.parseInt(key);
                    if (level == exactLevel) {
                        denomination = section.getString(key);
                        break;
                    }
                }
            }
        }
        
        return denomination;
    }
    
    /**
     * A positive value under spawn-times.<level> is used as is; a missing, zero or negative value
     * falls back to the formula.
     */
    public long getSpawnTimeInTicks(FileConfiguration config) {
        // Get spawn time from config first
        double spawnTimeSeconds = config.getDouble("spawn-times." + level, 0);
        
        // If not found in config, use formula
        if (spawnTimeSeconds <= 0) {
            double baseTime = 5.0; // 5 seconds base time
            double reductionFactor = 0.1; // 10% reduction per level
            // Without a configured value the time drops by half a second per level: level 3 gives
            // 5 * (1 - 0.2) = 4.0 s, or 80 ticks. From level 11 the formula reaches zero or less,
            // and the floor of 20 ticks (one second) applies.
            spawnTimeSeconds = baseTime * (1 - ((level - 1) * reductionFactor));
        }
        
        // Convert to ticks (1 second = 20 ticks)
        return Math.max((long)(spawnTimeSeconds * 20), 20L);
    }
}
