// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit.event;

/** Marks a class whose @EventHandler methods the plugin manager registers. */
public interface Listener {
}
