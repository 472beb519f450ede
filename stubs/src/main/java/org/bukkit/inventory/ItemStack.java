// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** A copy of the item's meta: BookMeta for both books, null for AIR. */
    public ItemMeta getItemMeta() {
        if (meta != null) return meta.copy();
        return switch (type) {
            case AIR -> null;
            case WRITABLE_BOOK, WRITTEN_BOOK -> new BookMeta();
            default -> new ItemMeta();
        };
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.copy();
        return true;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }
}
