// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit;

public enum Material {
    AIR,
    STONE,
    WRITABLE_BOOK,
    WRITTEN_BOOK
}
