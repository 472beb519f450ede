// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

    private final String name;
    private final UUID uniqueId;
    private final Set<String> permissions;
    private final Location location;
    private final Consumer<String> console;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();

    /** A player holding only the given permissions, whose messages the console also prints. */
    public Player(String name, Collection<String> permissions, Location location, Consumer<String> console) {
        this.name = name;
        // The UUID an offline-mode server derives from the name.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.permissions = new HashSet<>(permissions);
        this.location = location;
        this.console = console;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        console.accept("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    /** Every message this player received, in order. */
    public List<String> getMessages() {
        return messages;
    }
}
