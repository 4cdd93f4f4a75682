// Stand-in for Vault's Economy service: the members the plug-ins call.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    boolean has(OfflinePlayer player, double amount);

    double getBalance(OfflinePlayer player);

    void withdrawPlayer(OfflinePlayer player, double amount);
}
