// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What a plug-in's plugin.yml says about it. */
public final class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final List<String> commands = new ArrayList<>();

    public PluginDescriptionFile(InputStream stream) {
        Map<?, ?> yaml = new Yaml().load(stream);
        name = String.valueOf(yaml.get("name"));
        version = String.valueOf(yaml.get("version"));
        main = String.valueOf(yaml.get("main"));
        if (yaml.get("commands") instanceof Map<?, ?> declared) {
            declared.keySet().forEach(command -> commands.add(String.valueOf(command)));
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /** The names of the declared commands. */
    public List<String> getCommands() {
        return commands;
    }
}
