// Stand-in for the Bukkit API's Action: the one kind of click that the stand-in server makes.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
