// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit;

public final class ChatColor {

    private static final String COLOURS = "0123456789abcdef";
    private static final String FORMATS = "klmno";

    private ChatColor() {
    }

    /**
     * The colour and formats still in force at the end of a text with section-sign codes. A colour
     * or a reset ends the formats before it.
     */
    public static String getLastColors(String input) {
        String colour = "";
        StringBuilder formats = new StringBuilder();
        for (int i = 0; i < input.length() - 1; i++) {
            if (input.charAt(i) != '\u00a7') continue;
            char code = Character.toLowerCase(input.charAt(i + 1));
            if (code == 'x' && isHexColour(input, i)) {
                colour = input.substring(i, i + 14);
                formats.setLength(0);
                i += 13;
            } else if (COLOURS.indexOf(code) >= 0 || code == 'r') {
                colour = code == 'r' ? "" : input.substring(i, i + 2);
                formats.setLength(0);
                i++;
            } else if (FORMATS.indexOf(code) >= 0) {
                formats.append(input, i, i + 2);
                i++;
            }
        }
        return colour + formats;
    }

    /** True for \u00a7x followed by six \u00a7-prefixed hex digits at this index. */
    private static boolean isHexColour(String input, int start) {
        if (input.length() < start + 14) return false;
        for (int k = 1; k <= 6; k++) {
            char digit = Character.toLowerCase(input.charAt(start + 2 * k + 1));
            if (input.charAt(start + 2 * k) != '\u00a7' || COLOURS.indexOf(digit) < 0) return false;
        }
        return true;
    }
}
