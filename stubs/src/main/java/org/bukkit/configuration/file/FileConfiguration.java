// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Values under dotted paths ("security.commands.mode"): each section is a map of its keys, and maps
 * inside lists are kept as plain maps.
 */
public abstract class FileConfiguration implements ConfigurationSection {

    protected final Map<String, Object> root = new LinkedHashMap<>();

    /** The value at the path, or null when any part of it is missing. */
    private Object find(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> section)) return null;
            node = section.get(part);
        }
        return node;
    }

    private static boolean isScalar(Object value) {
        return value != null && !(value instanceof Map) && !(value instanceof List);
    }

    /** Sets the value, creating the sections on the way; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.get(parts[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                section.put(parts[i], child);
            }
            section = (Map<String, Object>) child;
        }
        if (value == null) {
            section.remove(parts[parts.length - 1]);
        } else {
            section.put(parts[parts.length - 1], value);
        }
    }

    /** A scalar value as text, else the default. */
    public String getString(String path, String def) {
        Object value = find(path);
        return isScalar(value) ? value.toString() : def;
    }

    public int getInt(String path, int def) {
        return find(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path, long def) {
        return find(path) instanceof Number number ? number.longValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return find(path) instanceof Boolean bool ? bool : def;
    }

    /** The list's scalars as text; an empty list when the value is missing or not a list. */
    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (find(path) instanceof List<?> list) {
            for (Object item : list) {
                if (isScalar(item)) result.add(item.toString());
            }
        }
        return result;
    }

    public List<?> getList(String path) {
        return find(path) instanceof List<?> list ? list : null;
    }

    public boolean isList(String path) {
        return find(path) instanceof List;
    }

    public boolean isString(String path) {
        return find(path) instanceof String;
    }

    /** The top-level keys, or with deep every section and leaf path, in file order. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(root, "", deep, keys);
        return keys;
    }

    private static void collectKeys(Map<?, ?> section, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<?, ?> entry : section.entrySet()) {
            String path = prefix + entry.getKey();
            keys.add(path);
            if (deep && entry.getValue() instanceof Map<?, ?> child) {
                collectKeys(child, path + ".", true, keys);
            }
        }
    }
}
