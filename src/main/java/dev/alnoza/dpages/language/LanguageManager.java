package dev.alnoza.dpages.language;

import dev.alnoza.dpages.util.ColorUtil;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Loads, manages, and processes message strings from language resources.
 * Features prefix injection, color-code translation, and static placeholder formatting.
 */
public final class LanguageManager {

    private final Plugin plugin;
    private final Map<String, String> activeMessages = new HashMap<>();
    private final Map<String, List<String>> activeListMessages = new HashMap<>();
    private final Map<String, String> fallbackMessages = new HashMap<>();
    private final Map<String, List<String>> fallbackListMessages = new HashMap<>();

    /**
     * Constructs a language manager bound to the plugin instance.
     *
     * @param plugin parent plugin
     */
    public LanguageManager(@NotNull Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads active language settings and fallback reference files from resources/disk.
     */
    public void loadLanguages() {
        activeMessages.clear();
        activeListMessages.clear();
        fallbackMessages.clear();
        fallbackListMessages.clear();

        // Language files are stored under the plugin data folder in a "languages" subfolder.
        File langDir = new File(plugin.getDataFolder(), "languages");
        if (!langDir.exists()) {
            langDir.mkdirs();
        }

        // Extract bundled resources to disk
        String[] bundled = {"en_US.yml", "ru_RU.yml", "es_ES.yml", "zh_CN.yml"};
        for (String file : bundled) {
            File target = new File(langDir, file);
            if (!target.exists()) {
                // replace=false and the exists check mean bundled files are only extracted when
                // missing, so edited files on disk are never overwritten.
                plugin.saveResource("languages/" + file, false);
            }
        }

        // Load English fallback first
        File enFile = new File(langDir, "en_US.yml");
        // English is always loaded as the fallback layer, from disk if present, otherwise straight
        // from the jar, so keys missing in the selected locale still resolve.
        if (enFile.exists()) {
            YamlConfiguration enYaml = YamlConfiguration.loadConfiguration(enFile);
            loadIntoMap(enYaml, fallbackMessages, fallbackListMessages);
        } else {
            // Load directly from the bundled JAR resource if the file is missing on disk
            InputStream stream = plugin.getResource("languages/en_US.yml");
            if (stream != null) {
                YamlConfiguration enYaml = YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
                loadIntoMap(enYaml, fallbackMessages, fallbackListMessages);
            }
        }

        // Load active selected locale
        String selectedLang = plugin.getConfig().getString("language", "en_US");
        File langFile = new File(langDir, selectedLang + ".yml");

        // An unknown or non-bundled locale name falls back to the English file as the active
        // layer.
        if (!langFile.exists()) {
            plugin.getLogger().warning("Language file " + selectedLang + ".yml not found! Defaulting to en_US.");
            langFile = enFile;
        }

        if (langFile.exists()) {
            YamlConfiguration langYaml = YamlConfiguration.loadConfiguration(langFile);
            loadIntoMap(langYaml, activeMessages, activeListMessages);
            plugin.getLogger().info("Loaded language: " + selectedLang);
        }
    }

    private void loadIntoMap(YamlConfiguration yaml, Map<String, String> strMap, Map<String, List<String>> listMap) {
        // Deep keys include section nodes; only lists and strings are stored, so numbers, booleans
        // and sections are skipped.
        for (String key : yaml.getKeys(true)) {
            if (yaml.isList(key)) {
                listMap.put(key, yaml.getStringList(key));
            } else if (yaml.isString(key)) {
                strMap.put(key, yaml.getString(key, ""));
            }
        }
    }

    /**
     * Returns raw message text by key.
     *
     * @param path language key path
     * @return raw text value or missing placeholder
     */
    @NotNull
    public String getRaw(@NotNull String path) {
        String msg = activeMessages.get(path);
        if (msg == null) {
            msg = fallbackMessages.get(path);
        }
        // A missing key yields a visible "<missing: path>" marker instead of null, so broken keys
        // show up in chat.
        return msg != null ? msg : "<missing: " + path + ">";
    }

    /**
     * Returns a colored, prefix-injected message string by path.
     *
     * @param path language key path
     * @return colored prefixed message
     */
    @NotNull
    public String getMessage(@NotNull String path) {
        // The prefix itself follows the same active, fallback, then built-in default order.
        String prefix = activeMessages.getOrDefault("prefix", fallbackMessages.getOrDefault("prefix", "&8[&6DartPages&8] &r"));
        return ColorUtil.colorize(prefix + getRaw(path));
    }

    /**
     * Returns a formatted, prefix-injected, colorized message string replacing pairs of key placeholders.
     *
     * @param path language key
     * @param replacements placeholder replacements (e.g. "{page}", "1")
     * @return fully formatted text string
     */
    @NotNull
    public String getFormatted(@NotNull String path, Object... replacements) {
        // Placeholders are replaced after colorizing, so color codes inside replacement values are
        // not translated.
        String msg = getMessage(path);
        // Replacements are key/value pairs applied in order; a trailing unpaired key is ignored,
        // and a later key can also match text inserted by an earlier value.
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                msg = msg.replace(String.valueOf(replacements[i]), String.valueOf(replacements[i + 1]));
            }
        }
        return msg;
    }

    /**
     * Returns a colorized raw message string with placeholders replaced.
     *
     * @param path language key path
     * @param replacements pair values placeholders
     * @return colored formatted text
     */
    @NotNull
    public String getRawFormatted(@NotNull String path, Object... replacements) {
        String msg = ColorUtil.colorize(getRaw(path));
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                msg = msg.replace(String.valueOf(replacements[i]), String.valueOf(replacements[i + 1]));
            }
        }
        return msg;
    }

    /**
     * Returns a list of strings from the resource file with colors and placeholders substituted.
     *
     * @param path list key path
     * @param replacements paired key placeholders
     * @return list of colored formatted lines
     */
    @NotNull
    public List<String> getListFormatted(@NotNull String path, Object... replacements) {
        List<String> rawList = activeListMessages.get(path);
        if (rawList == null) {
            rawList = fallbackListMessages.get(path);
        }

        if (rawList == null) {
            // Without a list at this path, the result is the single prefixed message for it, which
            // may itself be the missing-key marker.
            return Collections.singletonList(getMessage(path));
        }

        List<String> formatted = new ArrayList<>(rawList.size());
        for (String line : rawList) {
            String processed = ColorUtil.colorize(line);
            for (int i = 0; i < replacements.length; i += 2) {
                if (i + 1 < replacements.length) {
                    processed = processed.replace(String.valueOf(replacements[i]), String.valueOf(replacements[i + 1]));
                }
            }
            formatted.add(processed);
        }
        return formatted;
    }
}
