// Stand-in for the Bukkit API's PlayerInventory: 36 slots of stacks of up to 64.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {
    private static final int MAX_STACK = 64;
    private final ItemStack[] slots = new ItemStack[36];

    /** Fills similar stacks, then empty slots; what did not fit comes back keyed by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                if (slots[slot] != null && slots[slot].isSimilar(items[i])) {
                    int moved = Math.min(left, MAX_STACK - slots[slot].getAmount());
                    if (moved > 0) {
                        slots[slot].setAmount(slots[slot].getAmount() + moved);
                        left -= moved;
                    }
                }
            }
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                if (slots[slot] == null) {
                    slots[slot] = items[i].clone();
                    slots[slot].setAmount(Math.min(left, MAX_STACK));
                    left -= slots[slot].getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** The first empty slot, or -1 when the inventory is full. */
    public int firstEmpty() {
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] == null) return slot;
        }
        return -1;
    }

    // The host's side.

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    public int getSize() {
        return slots.length;
    }
}
