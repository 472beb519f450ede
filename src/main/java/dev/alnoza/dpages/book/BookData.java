package dev.alnoza.dpages.book;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the entire immutable definition of a book layout.
 */
public final class BookData {

    private final String id;
    private final int version;
    private final String title;
    private final String author;
    private final List<String> lore;
    private final List<BookPage> pages;
    private final File sourceFile;

    /**
     * Constructs a completed BookData container.
     *
     * @param id         Book keyword name.
     * @param version    Book version.
     * @param title      Book title string.
     * @param author     Book author string.
     * @param lore       Lore items.
     * @param pages      Contents definitions.
     * @param sourceFile File link reference if stored on local file system.
     */
    public BookData(@NotNull String id, int version, @Nullable String title, @Nullable String author,
                    @NotNull List<String> lore, @NotNull List<BookPage> pages, @Nullable File sourceFile) {
        // Only the id is required. A null title falls back to the id and a null author to
        // "DartPages", so both getters never return null.
        this.id = Objects.requireNonNull(id, "Book ID cannot be null");
        this.version = version;
        this.title = title != null ? title : id;
        this.author = author != null ? author : "DartPages";
        // The lists are copied, so later changes to the caller's lists do not reach this book. The
        // copy is shallow, and the BookPage objects are shared.
        this.lore = Collections.unmodifiableList(new ArrayList<>(lore));
        this.pages = Collections.unmodifiableList(new ArrayList<>(pages));
        // Null for books that were not loaded from disk.
        this.sourceFile = sourceFile;
    }

    /**
     * @return Book ID keyword name.
     */
    @NotNull
    public String getId() {
        return id;
    }

    /**
     * @return Book version.
     */
    public int getVersion() {
        return version;
    }

    /**
     * @return Raw title template string.
     */
    @NotNull
    public String getTitle() {
        return title;
    }

    /**
     * @return Raw author template name string.
     */
    @NotNull
    public String getAuthor() {
        return author;
    }

    /**
     * @return Lore item descriptions lines.
     */
    @NotNull
    public List<String> getLore() {
        return lore;
    }

    /**
     * @return Unmodifiable list of book pages.
     */
    @NotNull
    public List<BookPage> getPages() {
        return pages;
    }

    /**
     * @return Original YAML file if loaded from disk.
     */
    @Nullable
    public File getSourceFile() {
        return sourceFile;
    }

    /**
     * Calculates the total count of logical text strings spanning all pages.
     *
     * @return Sum size.
     */
    public int getTotalLogicalLines() {
        // Sums each page's size. For example, pages of sizes 3 and 5 give 8.
        int count = 0;
        for (BookPage page : pages) {
            count += page.size();
        }
        return count;
    }
}
