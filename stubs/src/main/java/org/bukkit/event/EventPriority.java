// Stand-in for the Bukkit API's EventPriority, with the priorities the plug-ins name: handlers run in this order.
package org.bukkit.event;

public enum EventPriority {
    NORMAL, HIGH
}
