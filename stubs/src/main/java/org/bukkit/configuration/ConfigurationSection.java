// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit.configuration;

import java.util.List;

public interface ConfigurationSection {

    List<String> getStringList(String path);
}
