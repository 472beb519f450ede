package dev.alnoza.dpages.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Color code utility for legacy and hex color formats.
 *
 * <p>
 * Handles:
 * </p>
 * <ul>
 * <li>Classic {@code &} / {@code §} legacy codes</li>
 * <li>Hex RGB codes via {@code &#RRGGBB} and {@code <#RRGGBB>}</li>
 * <li>Hex via {@link ChatColor#of(String)}, falling back to the
 * {@code §x§R§R§G§G§B§B} format</li>
 * </ul>
 *
 * <p>
 * All operations are null-safe and thread-safe (stateless).
 * </p>
 */
public final class ColorUtil {

    /**
     * Static helpers only, so no instances.
     */
    private ColorUtil() {
    }

    // Pattern matches &#RRGGBB (six hex digits after the # sign)
    private static final Pattern AMPERSAND_HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");
    // Alternate format: <#RRGGBB>
    private static final Pattern ANGLE_BRACKET_HEX_PATTERN = Pattern.compile("<#([A-Fa-f0-9]{6})>");
    // Bukkit format of &x&r&r&g&g&b&b
    private static final Pattern BUKKIT_HEX_PATTERN = Pattern.compile("&x(&[A-Fa-f0-9]){6}");

    /**
     * Translates all color codes in the given string.
     *
     * <p>
     * Supported formats:
     * </p>
     * <ul>
     * <li>{@code &0}–{@code &f} and {@code §0}–{@code §f} — legacy codes</li>
     * <li>{@code &l}, {@code &o}, {@code &n}, {@code &m}, {@code &k} —
     * formatting</li>
     * <li>{@code &#RRGGBB} — hex color</li>
     * <li>{@code <#RRGGBB>} — hex angle-bracket format</li>
     * </ul>
     *
     * @param text the raw string containing color codes; may be null
     * @return the translated string; never null (empty if input is null)
     */
    @NotNull
    public static String colorize(@Nullable String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }

        String result = text;

        // --- Hex support ---
        // Each replacement is guarded so that an error from ChatColor.of
        // cannot abort the traditional & to § translation that always follows.
        // &#RRGGBB
        Matcher ampersandHex = AMPERSAND_HEX_PATTERN.matcher(result);
        // The matcher scans the string as it was before the loop. replace swaps every occurrence
        // at once, so a repeated code found later changes nothing.
        while (ampersandHex.find()) {
            String hex = ampersandHex.group(1);
            // Any Throwable from ChatColor.of triggers the per-character fallback, so the plain &
            // translation below still runs.
            try {
                ChatColor hexColor = ChatColor.of("#" + hex);
                result = result.replace(ampersandHex.group(0), hexColor.toString());
            } catch (Throwable ignored) {
                // Fallback: legacy §x§r§r§g§g§b§b format
                result = result.replace(ampersandHex.group(0), toLegacyHex(hex));
            }
        }

        // <#RRGGBB>
        Matcher angleBracketHex = ANGLE_BRACKET_HEX_PATTERN.matcher(result);
        // Runs after the &# pass, so both forms can be mixed in one string. The final step then
        // turns remaining & codes into §.
        while (angleBracketHex.find()) {
            String hex = angleBracketHex.group(1);
            try {
                ChatColor hexColor = ChatColor.of("#" + hex);
                result = result.replace(angleBracketHex.group(0), hexColor.toString());
            } catch (Throwable ignored) {
                result = result.replace(angleBracketHex.group(0), toLegacyHex(hex));
            }
        }

        // --- Traditional & and § codes ---
        return ChatColor.translateAlternateColorCodes('&', result);
    }

    /**
     * Converts a raw hex string (without {@code #} prefix) to the legacy
     * per-character {@code §x§r§r§g§g§b§b} format.
     * 
     * @param hex the six-character hex digit string, e.g. {@code "FF5522"}
     * @return the legacy chat-color sequence as a plain string
     */
    private static String toLegacyHex(String hex) {
        // Example: "FF5522" becomes "§x§F§F§5§5§2§2", with one § before each of the six hex
        // digits.
        StringBuilder sb = new StringBuilder("§x");
        for (char c : hex.toCharArray()) {
            sb.append('§').append(c);
        }
        return sb.toString();
    }

    /**
     * Strips all color codes from a string, returning plain text.
     *
     * @param text the string to strip
     * @return the plain-text equivalent; empty string if input is null
     */
    @NotNull
    public static String stripColor(@Nullable String text) {
        if (text == null)
            return "";
        // Colorizing first turns & and hex forms into § codes, so stripColor removes them too.
        return ChatColor.stripColor(colorize(text));
    }

    /**
     * Returns the last color sequence active in the given string.
     *
     * @param text the colorized string
     * @return the last active color prefix; empty string if none
     */
    @NotNull
    public static String getLastColors(@NotNull String text) {
        // Colorizing first means & and hex codes count as active colors.
        return org.bukkit.ChatColor.getLastColors(colorize(text));
    }
}
