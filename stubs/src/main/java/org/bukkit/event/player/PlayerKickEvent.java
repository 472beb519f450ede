// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public final class PlayerKickEvent {

    private final Player player;

    public PlayerKickEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
