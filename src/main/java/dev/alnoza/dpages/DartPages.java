/*
 * Wires the plugin together on enable: it stores the static instance, sets up item keys, writes
 * the default config and loads languages, then builds the placeholder manager and the Spigot
 * component adapter, which the book manager shares before it loads the stored books. Listeners and
 * the dpages command are registered last, once every manager exists. Disable clears chat input
 * sessions and drops the static instance.
 */
package dev.alnoza.dpages;

import dev.alnoza.dpages.book.BookManager;
import dev.alnoza.dpages.command.DartPagesCommand;
import dev.alnoza.dpages.compatibility.BookComponentAdapter;
import dev.alnoza.dpages.compatibility.SpigotBookComponentAdapter;
import dev.alnoza.dpages.language.LanguageManager;
import dev.alnoza.dpages.listener.BookListener;
import dev.alnoza.dpages.listener.ChatInputListener;
import dev.alnoza.dpages.placeholder.PlaceholderManager;
import dev.alnoza.dpages.util.ItemUtil;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Primary initialization and lifecycle hub for the DartPages plugin.
 */
public final class DartPages extends JavaPlugin {

    /**
     * Set at the start of onEnable and cleared in onDisable, so getInstance returns null before
     * enable and after disable.
     */
    private static DartPages instance;
    private LanguageManager languageManager;
    private PlaceholderManager placeholderManager;
    private BookComponentAdapter componentAdapter;
    private BookManager bookManager;
    private ChatInputListener chatInputListener;

    @Override
    public void onEnable() {
        long startTime = System.currentTimeMillis();
        instance = this;

        // Initialize internal item keys
        ItemUtil.init(this);

        // Harvest configuration properties and lang templates
        saveDefaultConfig();
        
        languageManager = new LanguageManager(this);
        languageManager.loadLanguages();

        // Initialize core engines
        boolean papiEnabled = getConfig().getBoolean("placeholderapi.enabled", true);
        // The flag is read only here, because reloadPlugin does not rebuild the placeholder
        // manager; a changed value takes effect on the next enable.
        placeholderManager = new PlaceholderManager(this, papiEnabled);
        componentAdapter = new SpigotBookComponentAdapter();
        // The constructor already runs init, which builds the books folder, parser and renderer
        // from the current config; loadAllBooks then fills the registry.
        bookManager = new BookManager(this, placeholderManager, componentAdapter);

        // Load stored books into memory
        bookManager.loadAllBooks();

        // Register event listeners
        PluginManager pm = getServer().getPluginManager();
        chatInputListener = new ChatInputListener(this);
        pm.registerEvents(chatInputListener, this);
        pm.registerEvents(new BookListener(this), this);

        // Assign command executor and tab completer
        PluginCommand cmd = getCommand("dpages");
        // getCommand gives null when dpages is not declared for the plugin, and the command is
        // then left unregistered.
        if (cmd != null) {
            DartPagesCommand executor = new DartPagesCommand(this);
            cmd.setExecutor(executor);
            cmd.setTabCompleter(executor);
        }

        long elapsed = System.currentTimeMillis() - startTime;
        getLogger().info(String.format("DartPages v%s successfully enabled in %dms!", getDescription().getVersion(), elapsed));
    }

    @Override
    public void onDisable() {
        getLogger().info("Shutting down DartPages...");

        // Null if an enable stopped before the listener was created.
        if (chatInputListener != null) {
            chatInputListener.clearAllSessions();
        }

        instance = null;
    }

    /**
     * Reloads the configuration, languages, parsing processors and books.
     */
    public void reloadPlugin() {
        // Config is reread first because init builds a new parser and renderer from the current
        // config; loadAllBooks then clears and refills the registry.
        reloadConfig();
        languageManager.loadLanguages();
        bookManager.init();
        bookManager.loadAllBooks();
    }

    public static DartPages getInstance() {
        return instance;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public PlaceholderManager getPlaceholderManager() {
        return placeholderManager;
    }

    public BookComponentAdapter getComponentAdapter() {
        return componentAdapter;
    }

    public BookManager getBookManager() {
        return bookManager;
    }

    public ChatInputListener getChatInputListener() {
        return chatInputListener;
    }
}
