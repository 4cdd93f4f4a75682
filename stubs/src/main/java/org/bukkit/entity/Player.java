// Stand-in for the Bukkit API's Player: a named player with a UUID drawn from the name, granted
// permissions, an inventory, a sneaking state and a fixed place; what is sent to the player is printed.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<String> permissions = new HashSet<>();
    private boolean online;
    private boolean sneaking;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return server.getWorld("world");
    }

    /** Players have no position here: they all stand at 0 64 0. */
    public Location getLocation() {
        return new Location(getWorld(), 0, 64, 0);
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    // The host's side.

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }
}
