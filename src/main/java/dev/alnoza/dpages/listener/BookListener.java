/*
 * Ends a player's chat book-creation session when they leave the server, whether by quitting or by
 * being kicked. Both handlers call removeSession on the plugin's ChatInputListener with the
 * player's UUID, so a player who rejoins has no pending session.
 */
package dev.alnoza.dpages.listener;

import dev.alnoza.dpages.DartPages;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Handles player lifecycle events to clean up DartPages sessions.
 */
public final class BookListener implements Listener {

    private final DartPages plugin;

    public BookListener(@NotNull DartPages plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onQuit(@NotNull PlayerQuitEvent event) {
        plugin.getChatInputListener().removeSession(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onKick(@NotNull PlayerKickEvent event) {
        plugin.getChatInputListener().removeSession(event.getPlayer().getUniqueId());
    }
}
