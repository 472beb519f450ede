// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/** 36 slots, the main hand being slot 0, and the off hand. */
public class PlayerInventory {

    private final ItemStack[] contents = new ItemStack[36];
    private ItemStack offHand;

    private static ItemStack orAir(ItemStack item) {
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public ItemStack getItemInMainHand() {
        return orAir(contents[0]);
    }

    public void setItemInMainHand(ItemStack item) {
        contents[0] = item;
    }

    public ItemStack getItemInOffHand() {
        return orAir(offHand);
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }

    /** Puts each item in the first free slot; returns, by argument index, those that found none. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int slot = 0;
            while (slot < contents.length && orAir(contents[slot]).getType() != Material.AIR) slot++;
            if (slot < contents.length) {
                contents[slot] = items[i];
            } else {
                leftover.put(i, items[i]);
            }
        }
        return leftover;
    }

    /** The 36 slots; an empty one is null. */
    public ItemStack[] getContents() {
        return contents.clone();
    }
}
