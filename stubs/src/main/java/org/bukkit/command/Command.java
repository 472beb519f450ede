// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit.command;

/** The command an executor is handed; DartPages reads nothing from it. */
public abstract class Command {
}
