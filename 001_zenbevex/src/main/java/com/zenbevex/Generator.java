/*
 * Holds one placed generator's state: its block location, owner UUID, gem flag, a changeable
 * level, and the time of its last spawn in epoch milliseconds. The three-argument constructor
 * makes a non-gem generator.
 */
package com.zenbevex;

import java.util.UUID;

import org.bukkit.Location;

public class Generator {
    private final Location location;
    private int level;
    private final UUID owner;
    private long lastSpawnTime;
    private final boolean isGemGenerator;

    public Generator(Location location, int level, UUID owner) {
        this(location, level, owner, false);
    }

    public Generator(Location location, int level, UUID owner, boolean isGemGenerator) {
        this.location = location;
        this.level = level;
        this.owner = owner;
        this.isGemGenerator = isGemGenerator;
        // The spawn clock starts at construction, so a freshly created or reloaded generator waits
        // a full interval before its first spawn reading.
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

    public boolean isGemGenerator() {
        return isGemGenerator;
    }
}
