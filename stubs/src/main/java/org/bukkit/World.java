// Stand-in for the Bukkit API's World: blocks are air until set, and every chunk is loaded.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {
    private final Server server;
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z));
    }

    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return true;
    }

    /** There are no item entities here: the drop is printed. */
    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("Dropped " + item.getType() + " x" + item.getAmount() + " at "
                + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
    }
}
