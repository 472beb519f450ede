// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {

    private final String value;

    public NamespacedKey(Plugin plugin, String key) {
        this.value = plugin.getName().toLowerCase(Locale.ROOT) + ":" + key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey key && key.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
