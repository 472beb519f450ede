// Stand-in for PlaceholderAPI (not the real one): resolves %server_online% and leaves the rest.
package me.clip.placeholderapi;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        return text.replace("%server_online%", String.valueOf(Bukkit.getOnlinePlayers().size()));
    }
}
