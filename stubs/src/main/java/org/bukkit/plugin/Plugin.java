// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {

    File getDataFolder();

    FileConfiguration getConfig();

    void saveResource(String resourcePath, boolean replace);

    InputStream getResource(String path);

    Logger getLogger();

    String getName();
}
