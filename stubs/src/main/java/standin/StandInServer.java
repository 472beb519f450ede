// Stand-in for the Minecraft server (not the real one): it loads one plug-in, lets players join, chat,
// run commands and leave, and prints what they and the console receive. Driven from standard input or by tests.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer implements Server {

    private final File folder;
    private final PrintStream out;
    private final List<String> output = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final World world = new World("world", this::print);
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private JavaPlugin plugin;

    /** A server in the given folder, printing to out; its plug-ins go under plugins/. */
    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) root.removeHandler(handler);
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage()
                        + (record.getThrown() != null ? " " + record.getThrown() : ""));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // PlaceholderAPI ships with this stand-in, so it counts as installed and enabled.
        pluginManager.setPluginEnabled("PlaceholderAPI", true);
        Bukkit.setServer(this);
    }

    /** Prints a line of the console and keeps it for tests. */
    public void print(String line) {
        output.add(line);
        out.println(line);
    }

    public List<String> getOutput() {
        return output;
    }

    public CommandSender getConsole() {
        return console;
    }

    public World getWorld() {
        return world;
    }

    /**
     * Loads a plug-in jar or classes folder with its own class loader, registers the commands its
     * plugin.yml declares and enables it.
     */
    public JavaPlugin enable(File pluginFile) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{pluginFile.toURI().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException(pluginFile + " holds no plugin.yml");
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
        for (String name : description.getCommands()) {
            commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand());
        }
        print("Enabling " + description.getName() + " v" + description.getVersion());
        plugin.onEnable();
        // The plug-in counts as enabled only after onEnable returns; Bukkit marks it enabled
        // before calling onEnable, so isPluginEnabled is already true inside it.
        pluginManager.setPluginEnabled(description.getName(), true);
        return plugin;
    }

    /** Disables the plug-in. */
    public void stop() {
        if (plugin == null) return;
        print("Disabling " + plugin.getName());
        plugin.onDisable();
        // The plug-in's listeners stay registered; Bukkit unregisters a disabled plug-in's
        // listeners and cancels its scheduled tasks.
        pluginManager.setPluginEnabled(plugin.getName(), false);
        plugin = null;
    }

    /** A player joins holding a writable book, with only the permissions given. */
    public Player join(String name, String... permissions) {
        Player player = new Player(name, Arrays.asList(permissions), new Location(world), this::print);
        player.getInventory().setItemInMainHand(new ItemStack(Material.WRITABLE_BOOK));
        players.put(name.toLowerCase(Locale.ROOT), player);
        print(name + " joined the game");
        return player;
    }

    /** The player leaves, or is kicked; the matching event is fired. */
    public void quit(Player player, boolean kicked) {
        // A kick fires only PlayerKickEvent here; on the real server the kicked player's
        // disconnect also fires PlayerQuitEvent.
        pluginManager.callEvent(kicked ? new PlayerKickEvent(player) : new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        print(player.getName() + (kicked ? " was kicked" : " left the game"));
    }

    /** The player chats; text starting with / is a command the player runs. */
    public void chat(Player player, String text) {
        if (text.startsWith("/")) {
            // The command goes straight to dispatch, with no PlayerCommandPreprocessEvent fired
            // first as Bukkit does.
            dispatch(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        // The handlers run on the calling thread, whereas the real server normally fires this
        // event off the main thread.
        pluginManager.callEvent(event);
        if (!event.isCancelled()) print("<" + player.getName() + "> " + text);
    }

    /** Runs a command line, without its slash, for the sender. */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        // A declared command with no executor counts as unknown; in Bukkit the executor defaults
        // to the owning plug-in, and the command's permission is checked before it runs, which
        // this stub skips.
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        // The executor's result is ignored; Bukkit sends the command's usage message when it
        // returns false.
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for the sender typing this text; the last word may be empty. */
    public List<String> tab(CommandSender sender, String text) {
        String[] words = (text.startsWith("/") ? text.substring(1) : text).split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        // Without a completer this gives an empty list; Bukkit then tries the executor's tab
        // completion and falls back to the names of online players.
        if (words.length < 2 || command == null || command.getTabCompleter() == null) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Carries out one console line; false once the server stops. */
    public boolean handle(String line) {
        String trimmed = line.stripLeading();
        String[] words = trimmed.split(" +");
        String rest = trimmed.substring(words[0].length()).stripLeading();
        if (words[0].isEmpty()) return true;
        if (words[0].equals("stop")) {
            stop();
            return false;
        }
        if (trimmed.startsWith("/")) {
            dispatch(console, trimmed.substring(1).trim());
        } else if (words[0].equals("join") && words.length > 1) {
            join(words[1], Arrays.copyOfRange(words, 2, words.length));
        } else if (words[0].equals("tab")) {
            print(String.valueOf(tab(console, rest)));
        } else if ((words[0].equals("quit") || words[0].equals("kick")) && words.length > 1) {
            Player player = getPlayer(words[1]);
            if (player == null) print("No player named " + words[1]);
            else quit(player, words[0].equals("kick"));
        } else {
            handlePlayerLine(trimmed, words, rest);
        }
        return true;
    }

    private void handlePlayerLine(String line, String[] words, String rest) {
        boolean chat = words[0].endsWith(":");
        String name = chat ? words[0].substring(0, words[0].length() - 1) : words[0];
        Player player = getPlayer(name);
        if (player == null) {
            print(chat || words.length > 1 ? "No player named " + name : "Unknown console line: " + line);
        } else if (chat) {
            chat(player, rest);
        } else if (words.length > 2 && words[1].equals("tab")) {
            print(String.valueOf(tab(player, rest.substring(4))));
        } else if (words.length == 3 && words[1].equals("hold")) {
            player.getInventory().setItemInMainHand(new ItemStack(Material.valueOf(words[2].toUpperCase(Locale.ROOT))));
        } else if (words.length == 2 && words[1].equals("fill")) {
            while (player.getInventory().addItem(new ItemStack(Material.STONE)).isEmpty()) {
                // Adds stone until a stack finds no free slot.
            }
        } else if (words.length == 2 && words[1].equals("inv")) {
            printInventory(player);
        } else {
            print("Unknown console line: " + line);
        }
    }

    private void printInventory(Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null && contents[slot].getType() != Material.AIR) {
                printItem("slot " + slot, contents[slot]);
            }
        }
        ItemStack offHand = player.getInventory().getItemInOffHand();
        if (offHand.getType() != Material.AIR) printItem("off hand", offHand);
    }

    /** An item; for a written book also its title, author, lore, data tags and pages with their links. */
    private void printItem(String where, ItemStack item) {
        print(where + ": " + item.getType());
        if (item.getType() != Material.WRITTEN_BOOK || !(item.getItemMeta() instanceof BookMeta meta)) return;
        print("  title: " + meta.getTitle() + ", author: " + meta.getAuthor());
        print("  lore: " + meta.getLore() + ", tags: " + meta.getPersistentDataContainer());
        List<BaseComponent[]> pages = meta.getPages();
        for (int i = 0; i < pages.size(); i++) {
            print("  page " + (i + 1) + ":");
            StringBuilder page = new StringBuilder();
            for (BaseComponent part : pages.get(i)) {
                page.append(part.toLegacyText());
                ClickEvent click = part.getClickEvent();
                if (click != null) {
                    page.append(" {").append(click.getAction()).append(' ').append(click.getValue())
                            .append(hoverText(part.getHoverEvent())).append('}');
                }
            }
            for (String pageLine : page.toString().split("\n")) print("    " + pageLine);
        }
    }

    private static String hoverText(HoverEvent hover) {
        if (hover == null) return "";
        StringBuilder text = new StringBuilder(", hover:");
        for (Content content : hover.getContents()) {
            Object value = content instanceof Text shown ? shown.getValue() : content;
            text.append(' ').append(value instanceof BaseComponent[] parts ? BaseComponent.toLegacyText(parts) : value);
        }
        return text.toString();
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public Player getPlayer(String name) {
        // Only the whole name matches, ignoring case; Bukkit's getPlayer also falls back to a
        // player whose name starts with the given text.
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Arguments: the plug-in jar or classes folder, and the server folder (default run). */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: StandInServer <plugin jar or classes folder> [server folder]");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File(args.length > 1 ? args[1] : "run"), System.out);
        server.enable(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        boolean running = true;
        while (running && (line = in.readLine()) != null) {
            try {
                running = server.handle(line);
            } catch (RuntimeException e) {
                server.print("Error: " + e);
            }
        }
        server.stop();
    }
}
