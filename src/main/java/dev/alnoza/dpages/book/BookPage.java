package dev.alnoza.dpages.book;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Represents one immutable logical page of a book, made of raw template lines.
 */
public final class BookPage {

    private final List<String> lines;

    /**
     * Constructs a page from its lines.
     *
     * @param lines Raw line strings, with colour codes and links still unparsed.
     */
    public BookPage(@NotNull List<String> lines) {
        // Copied, so later changes to the caller's list do not reach this page.
        this.lines = Collections.unmodifiableList(new ArrayList<>(lines));
    }

    /**
     * @return Unmodifiable list of raw lines.
     */
    @NotNull
    public List<String> getLines() {
        return lines;
    }

    /**
     * @return Number of logical lines on this page.
     */
    public int size() {
        return lines.size();
    }
}
