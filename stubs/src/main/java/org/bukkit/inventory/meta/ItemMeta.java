// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {

    private List<String> lore;
    private final PersistentDataContainer container;

    public ItemMeta() {
        container = new PersistentDataContainer();
    }

    protected ItemMeta(ItemMeta other) {
        lore = other.lore == null ? null : new ArrayList<>(other.lore);
        container = other.container.copy();
    }

    /** An independent copy, as ItemStack hands out. */
    public ItemMeta copy() {
        return new ItemMeta(this);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public List<String> getLore() {
        return lore;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }
}
