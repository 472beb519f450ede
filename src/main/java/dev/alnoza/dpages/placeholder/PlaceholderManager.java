package dev.alnoza.dpages.placeholder;

import java.util.ArrayList;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages PlaceholderAPI integration for DartPages.
 *
 * <p>
 * The soft-depend on PlaceholderAPI is handled gracefully: the common
 * player variables such as {@code %player_name%} and {@code %player%}
 * are always replaced directly, and PlaceholderAPI is only used when it
 * is enabled and hooked.
 * </p>
 */
public final class PlaceholderManager {

    private final boolean isPlaceholderApiHooked;
    private final boolean enabledInConfig;

    /**
     * Creates a new PlaceholderManager.
     *
     * @param plugin          the main plugin instance (used for logging)
     * @param enabledInConfig whether placeholders are enabled in config.yml
     */
    public PlaceholderManager(@NotNull Plugin plugin, boolean enabledInConfig) {
        this.enabledInConfig = enabledInConfig;

        boolean hooked = false;
        // PlaceholderAPI is hooked only if it is enabled in config and the plugin is enabled when
        // this object is built.
        if (enabledInConfig && Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            try {
                hooked = true;
                plugin.getLogger().info("PlaceholderAPI successfully hooked!");
            } catch (Throwable t) {
                plugin.getLogger().warning("Could not hook into PlaceholderAPI: " + t.getMessage());
            }
        }
        // The flag is final, so PlaceholderAPI enabled later is not picked up by this instance.
        this.isPlaceholderApiHooked = hooked;
    }

    /**
     * Whether PlaceholderAPI is currently active and hooked.
     *
     * @return {@code true} if PAPI processing is active
     */
    public boolean isHooked() {
        return isPlaceholderApiHooked;
    }

    /**
     * Replaces all PlaceholderAPI placeholders in a string for the given player.
     *
     * <p>
     * Handles a basic set of common tags even when PAPI is absent, so
     * that {@code %player_name%} always resolves reliably.
     * </p>
     *
     * @param player the player context; may be {@code null} for offline/async
     *               contexts
     * @param text   the raw string containing placeholders
     * @return the processed string; never {@code null}
     */
    @NotNull
    public String setPlaceholders(@Nullable Player player, @Nullable String text) {
        // Null and empty input both return "", so callers never get null.
        if (text == null || text.isEmpty()) {
            return "";
        }

        // Always resolve the core player tags (works without PAPI)
        String result = text;
        if (player != null) {
            // These are literal replacements, not regex. They run before PlaceholderAPI, which
            // sees only what is left.
            result = result.replace("%player_name%", player.getName())
                    .replace("%player%", player.getName())
                    .replace("%player_displayname%", player.getDisplayName())
                    .replace("%player_uuid%", player.getUniqueId().toString());
        }

        // Delegate remaining placeholders to PAPI if available
        if (isPlaceholderApiHooked && enabledInConfig && player != null) {
            try {
                // Any Throwable, including a missing class, leaves the built-in replacements as
                // the result.
                result = PlaceholderAPI.setPlaceholders(player, result);
            } catch (Throwable ignored) {
                // PAPI is absent or threw; silently fall back to already-processed result
            }
        }

        return result;
    }

    /**
     * Processes a list of strings for placeholder substitution.
     *
     * @param player the player context
     * @param lines  input lines
     * @return processed lines
     */
    @NotNull
    public List<String> setPlaceholders(@Nullable Player player, @Nullable List<String> lines) {
        // Always returns a new list, never the input list.
        if (lines == null || lines.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> resolved = new ArrayList<>(lines.size());
        // Null or empty elements become "", so the output has the same size as the input.
        for (String line : lines) {
            resolved.add(setPlaceholders(player, line));
        }
        return resolved;
    }
}
