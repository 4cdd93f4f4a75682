// Stand-in for the Bukkit API's OfflinePlayer, the type that Vault's Economy takes.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
}
