// Stand-in for the Bukkit API's BlockPhysicsEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

/**
 * Lacks Bukkit's changed type and source block.
 */
public class BlockPhysicsEvent extends BlockEvent implements Cancellable {
    private boolean cancelled;

    public BlockPhysicsEvent(Block block) {
        super(block);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
