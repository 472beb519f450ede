// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {

    /** The stand-in has one main thread, so the task runs on it now. */
    public void runTask(Plugin plugin, Runnable task) {
        task.run();
    }
}
