// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit.event;

/** Handlers run in this order. */
public enum EventPriority {
    LOWEST,
    NORMAL
}
