// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit;

public final class Location {

    private final World world;

    public Location(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
