// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.inventory.ItemStack;

public final class World {

    private final String name;
    private final Consumer<String> console;
    private final List<ItemStack> droppedItems = new ArrayList<>();

    public World(String name, Consumer<String> console) {
        this.name = name;
        this.console = console;
    }

    /** The item lies in this world from now on, and the console says so. */
    public void dropItemNaturally(Location location, ItemStack item) {
        droppedItems.add(item);
        console.accept(item.getType() + " dropped in " + name);
    }

    public List<ItemStack> getDroppedItems() {
        return droppedItems;
    }
}
