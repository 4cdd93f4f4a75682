// Stand-in for the Bukkit API's BukkitTask: a scheduled task, due at a server tick.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final Plugin owner;
    final Runnable runnable;
    final long period;
    long dueTick;
    private boolean cancelled;

    BukkitTask(Plugin owner, Runnable runnable, long dueTick, long period) {
        this.owner = owner;
        this.runnable = runnable;
        this.dueTick = dueTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
