// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <Z> void set(NamespacedKey key, PersistentDataType<Z> type, Z value) {
        values.put(key, value);
    }

    /** The value under the key, or null when there is none of this type. */
    public <Z> Z get(NamespacedKey key, PersistentDataType<Z> type) {
        Object value = values.get(key);
        return type.type.isInstance(value) ? type.type.cast(value) : null;
    }

    public <Z> boolean has(NamespacedKey key, PersistentDataType<Z> type) {
        return get(key, type) != null;
    }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    /** The keys and values, as the stand-in server shows them. */
    @Override
    public String toString() {
        return values.toString();
    }
}
