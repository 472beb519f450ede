// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit.persistence;

/** The type a value is stored under in a PersistentDataContainer. */
public final class PersistentDataType<Z> {

    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);

    final Class<Z> type;

    private PersistentDataType(Class<Z> type) {
        this.type = type;
    }
}
