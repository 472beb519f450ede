// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    private static final Logger LOGGER = Logger.getLogger("YamlConfiguration");

    /** A missing, unreadable or malformed file gives an empty configuration and a warning. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return load(reader, file.getPath());
        } catch (IOException e) {
            // Bukkit ignores a missing file and logs other load failures at SEVERE, whereas this
            // stub warns for every failure, a missing file included.
            LOGGER.warning("Cannot load " + file + ": " + e);
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        return load(reader, "the given reader");
    }

    private static YamlConfiguration load(Reader reader, String source) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Object data = new Yaml().load(reader);
            if (data instanceof Map<?, ?> map) {
                config.root.putAll(toSection(map));
            } else if (data != null) {
                LOGGER.warning("Cannot load " + source + ": the top level is not a map");
            }
        } catch (YAMLException e) {
            LOGGER.warning("Cannot load " + source + ": " + e.getMessage());
        }
        return config;
    }

    /** Copies a loaded map with text keys, turning the maps among its values into sections too. */
    private static Map<String, Object> toSection(Map<?, ?> map) {
        Map<String, Object> section = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value != null) {
                section.put(String.valueOf(entry.getKey()), value instanceof Map<?, ?> child ? toSection(child) : value);
            }
        }
        return section;
    }

    /** Writes the values as block-style YAML. */
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            // The loaded file's comments are lost, since load keeps only values; Bukkit's
            // YamlConfiguration keeps comments and writes them back on save.
            new Yaml(options).dump(root, writer);
        }
    }
}
