// Stand-in for an economy plug-in behind Vault: balances kept in memory, set by the console.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    /** Refused, leaving the balance as it is, when the player has too little. */
    @Override
    public void withdrawPlayer(OfflinePlayer player, double amount) {
        if (has(player, amount)) {
            balances.put(player.getUniqueId(), getBalance(player) - amount);
        }
    }

    public void setBalance(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), amount);
    }
}
