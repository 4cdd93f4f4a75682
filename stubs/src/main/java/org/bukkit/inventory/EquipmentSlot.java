// Stand-in for the Bukkit API's EquipmentSlot: the two hands a click is made with.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
