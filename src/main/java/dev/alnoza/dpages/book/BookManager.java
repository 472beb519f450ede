package dev.alnoza.dpages.book;

import dev.alnoza.dpages.compatibility.BookComponentAdapter;
import dev.alnoza.dpages.placeholder.PlaceholderManager;
import dev.alnoza.dpages.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages the registry, storage and persistence of written books.
 */
public final class BookManager {

    private final Plugin plugin;
    private final PlaceholderManager placeholderManager;
    private final BookComponentAdapter adapter;
    /**
     * Keyed by the lowercased id, so ids that differ only in case share one entry and the last one
     * stored wins.
     */
    private final Map<String, BookData> books = new ConcurrentHashMap<>();

    private File booksFolder;
    private BookParser parser;
    private BookRenderer renderer;

    public BookManager(@NotNull Plugin plugin, @NotNull PlaceholderManager placeholderManager, @NotNull BookComponentAdapter adapter) {
        this.plugin = plugin;
        this.placeholderManager = placeholderManager;
        this.adapter = adapter;
        // Runs here so the parser and renderer are never null once the manager exists.
        init();
    }

    /**
     * Sets up folder directory structures and processing pipelines based on loaded configs.
     */
    public void init() {
        this.booksFolder = new File(plugin.getDataFolder(), "books");
        FileUtil.ensureDirectory(this.booksFolder);

        // Rebuilt on every init(), so a reload picks up changed security, hover and page-limit
        // settings.
        this.parser = new BookParser(adapter, plugin.getConfig());
        this.renderer = new BookRenderer(adapter, placeholderManager, parser, plugin.getConfig());
    }

    /**
     * Mass indexes YAML format layouts located in the books subfolder.
     */
    public void loadAllBooks() {
        // Cleared first so books whose files were removed disappear. Readers can see a partly
        // filled map while loading is in progress.
        books.clear();
        FileUtil.ensureDirectory(booksFolder);

        // Bootstrap example file if absent
        File exampleFile = new File(booksFolder, "example_book.yml");
        // replace=false only protects an existing file, so deleting the example brings it back on
        // the next load.
        if (!exampleFile.exists()) {
            plugin.saveResource("books/example_book.yml", false);
        }

        // listFiles returns null if the folder is not a directory or cannot be read.
        File[] files = booksFolder.listFiles((dir, name) -> name.endsWith(".yml") || name.endsWith(".yaml"));
        if (files == null) return;

        // Each file is caught separately so one bad file does not stop the rest. Only the message
        // is logged, without the stack trace.
        for (File file : files) {
            try {
                loadBookFromFile(file);
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to load book from " + file.getName() + ": " + e.getMessage());
            }
        }

        plugin.getLogger().info("Loaded " + books.size() + " books.");
    }

    /**
     * Reads an individual book file into an immutable container and registers it.
     *
     * @param file Input YAML file.
     * @return The constructed book data.
     */
    @Nullable
    public BookData loadBookFromFile(@NotNull File file) {
        // Bukkit's loadConfiguration logs unreadable or malformed YAML and returns an empty
        // config. Such a file still registers a book built from the defaults below.
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);

        // Without an "id" key, the id is derived from the file name.
        String id = yaml.getString("id", FileUtil.stripExtension(file.getName()));
        int version = yaml.getInt("version", 1);
        String title = yaml.getString("title", id);
        String author = yaml.getString("author", "DartPages");
        List<String> lore = yaml.getStringList("lore");

        List<BookPage> pages = new ArrayList<>();
        List<?> rawPagesList = yaml.getList("pages");

        if (rawPagesList != null) {
            for (Object pageObj : rawPagesList) {
                // List entries come back as plain Maps. The ConfigurationSection branch covers the
                // other form. Entries without a "lines" list are skipped, null lines are dropped,
                // and other values are stored via toString.
                if (pageObj instanceof Map<?, ?> map) {
                    Object linesObj = map.get("lines");
                    if (linesObj instanceof List) {
                        List<String> lines = new ArrayList<>();
                        for (Object l : (List<?>) linesObj) {
                            if (l != null) lines.add(l.toString());
                        }
                        pages.add(new BookPage(lines));
                    }
                } else if (pageObj instanceof ConfigurationSection sec) {
                    pages.add(new BookPage(sec.getStringList("lines")));
                }
            }
        }

        // Guarantees that every loaded book has at least one page: the top-level "lines" list if
        // present, otherwise a single placeholder page.
        if (pages.isEmpty()) {
            // Fall back to a flat top-level line list
            List<String> flatLines = yaml.getStringList("lines");
            if (!flatLines.isEmpty()) {
                pages.add(new BookPage(flatLines));
            } else {
                pages.add(new BookPage(Collections.singletonList("&7Empty Book")));
            }
        }

        BookData bookData = new BookData(id, version, title, author, lore, pages, file);
        // The stored BookData keeps the id's original case; only the key is lowercased.
        books.put(id.toLowerCase(Locale.ROOT), bookData);
        return bookData;
    }

    /**
     * Saves a book configuration definition cleanly to its designated storage YAML file.
     *
     * @param book The in-memory data model.
     * @return True if saved effectively.
     */
    public boolean saveBook(@NotNull BookData book) {
        // Always writes <id>.yml in the books folder, whatever getSourceFile holds. A book loaded
        // from a differently named file leaves that file in place.
        File file = new File(booksFolder, book.getId() + ".yml");
        YamlConfiguration yaml = new YamlConfiguration();

        yaml.set("id", book.getId());
        yaml.set("version", book.getVersion());
        yaml.set("title", book.getTitle());
        yaml.set("author", book.getAuthor());
        yaml.set("lore", book.getLore());

        List<Map<String, Object>> pagesList = new ArrayList<>();
        for (BookPage page : book.getPages()) {
            Map<String, Object> pageMap = new LinkedHashMap<>();
            pageMap.put("lines", page.getLines());
            pagesList.add(pageMap);
        }
        yaml.set("pages", pagesList);

        try {
            yaml.save(file);
            // Re-created with the written file as its source, so a later deleteBook removes that
            // file.
            BookData saved = new BookData(book.getId(), book.getVersion(), book.getTitle(), book.getAuthor(),
                    book.getLore(), book.getPages(), file);
            // The registry changes only after a successful write; on IOException it is left as it
            // was.
            books.put(book.getId().toLowerCase(Locale.ROOT), saved);
            return true;
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save book " + book.getId(), e);
            return false;
        }
    }

    /**
     * Unregisters a book and deletes its file.
     *
     * @param id The target identifier.
     * @return True if a file was deleted.
     */
    public boolean deleteBook(@NotNull String id) {
        // The entry is removed from the registry even when no file gets deleted. The return value
        // reports file deletion only.
        String key = id.toLowerCase(Locale.ROOT);
        BookData book = books.remove(key);
        if (book != null && book.getSourceFile() != null && book.getSourceFile().exists()) {
            return book.getSourceFile().delete();
        }
        // Used when the book had no source file or was not registered. It uses the id as passed,
        // without lowercasing.
        File file = new File(booksFolder, id + ".yml");
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Looks up a loaded book by its case-insensitive ID.
     *
     * @param id Keyword name reference.
     * @return The matching container option.
     */
    @NotNull
    public Optional<BookData> getBook(@NotNull String id) {
        return Optional.ofNullable(books.get(id.toLowerCase(Locale.ROOT)));
    }

    public boolean contains(@NotNull String id) {
        return books.containsKey(id.toLowerCase(Locale.ROOT));
    }

    /**
     * @return Unmodifiable view of all loaded books.
     */
    @NotNull
    public Collection<BookData> getAllBooks() {
        // A live view: later loads, saves and deletes show through it.
        return Collections.unmodifiableCollection(books.values());
    }

    /**
     * @return Unmodifiable set of lowercase book IDs.
     */
    @NotNull
    public Set<String> getAllBookIds() {
        return Collections.unmodifiableSet(books.keySet());
    }

    /**
     * Provides the renderer that builds book items.
     *
     * @return The book renderer.
     */
    @NotNull
    public BookRenderer getRenderer() {
        return renderer;
    }

    /**
     * @return The line parser.
     */
    @NotNull
    public BookParser getParser() {
        return parser;
    }
}
