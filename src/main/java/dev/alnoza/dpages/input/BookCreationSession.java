package dev.alnoza.dpages.input;

import dev.alnoza.dpages.book.BookData;
import dev.alnoza.dpages.book.BookPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateful descriptor tracking player chat-based input sessions during
 * book creation and editing.
 */
public final class BookCreationSession {

    /** Possible active chat-based editing states. */
    public enum SessionState {
        COLLECTING_LINES,
        AWAITING_ID,
        AWAITING_OVERWRITE_CONFIRMATION
    }

    /**
     * A session starts in COLLECTING_LINES and is kept alive by refreshActivity, which every
     * mutator calls.
     */
    private final UUID playerUuid;
    private final List<List<String>> completedPages = new ArrayList<>();
    private final List<String> currentLines = new ArrayList<>();
    private SessionState state = SessionState.COLLECTING_LINES;
    private String proposedId;
    private long lastActivityTimestamp;

    // Existing book properties to retain during edit
    private String existingTitle;
    private String existingAuthor;
    private List<String> existingLore = new ArrayList<>();

    /**
     * Constructs a session for a player to create a fresh book.
     *
     * @param playerUuid UUID of the player
     */
    public BookCreationSession(@NotNull UUID playerUuid) {
        this.playerUuid = playerUuid;
        this.lastActivityTimestamp = System.currentTimeMillis();
    }

    /**
     * Creates a session to edit an existing book using interactive chat.
     *
     * @param playerUuid UUID of the player
     * @param existing   existing loaded book
     * @return populated session
     */
    public static BookCreationSession fromExisting(@NotNull UUID playerUuid, @NotNull BookData existing) {
        // Lists are copied so edits in the session never change the loaded BookData until
        // toBookData builds a new one.
        BookCreationSession session = new BookCreationSession(playerUuid);
        // Presetting the id lets an edit save back under the same identifier.
        session.proposedId = existing.getId();
        session.existingTitle = existing.getTitle();
        session.existingAuthor = existing.getAuthor();
        session.existingLore = new ArrayList<>(existing.getLore());

        // Populate existing pages as completed pages
        for (BookPage page : existing.getPages()) {
            session.completedPages.add(new ArrayList<>(page.getLines()));
        }
        return session;
    }

    @NotNull
    public UUID getPlayerUuid() {
        return playerUuid;
    }

    @NotNull
    public SessionState getState() {
        return state;
    }

    public void setState(@NotNull SessionState state) {
        this.state = state;
        refreshActivity();
    }

    @Nullable
    public String getProposedId() {
        return proposedId;
    }

    public void setProposedId(@Nullable String proposedId) {
        this.proposedId = proposedId;
        refreshActivity();
    }

    /**
     * Updates the session activity timestamp to prevent automatic timeout.
     */
    public void refreshActivity() {
        this.lastActivityTimestamp = System.currentTimeMillis();
    }

    /**
     * Checks if the session has timed out.
     *
     * @param timeoutSeconds timeout duration in seconds
     * @return {@code true} if expired
     */
    public boolean isExpired(long timeoutSeconds) {
        // Expires only when idle time strictly exceeds the limit, e.g. 300 seconds means more than
        // 300000 ms since the last activity.
        return (System.currentTimeMillis() - lastActivityTimestamp) > (timeoutSeconds * 1000L);
    }

    /**
     * Appends a line of text to the current page.
     *
     * @param line chat input string
     */
    public void addLine(@NotNull String line) {
        currentLines.add(line);
        refreshActivity();
    }

    /**
     * Moves current accumulated lines to completed pages and starts a fresh page.
     *
     * @return {@code true} if a page was created (i.e. lines were present)
     */
    public boolean nextPage() {
        // Activity is refreshed even when no page is produced, so an empty "next page" still keeps
        // the session alive.
        refreshActivity();
        if (!currentLines.isEmpty()) {
            completedPages.add(new ArrayList<>(currentLines));
            currentLines.clear();
            return true;
        }
        return false;
    }

    /**
     * Bundles all remaining page data and transitions the session to ID assignment step.
     */
    public void finishLines() {
        // The state is assigned directly; refreshActivity below covers the timestamp that setState
        // would otherwise update.
        if (!currentLines.isEmpty()) {
            completedPages.add(new ArrayList<>(currentLines));
            currentLines.clear();
        }
        this.state = SessionState.AWAITING_ID;
        refreshActivity();
    }

    /**
     * Returns the cumulative number of lines typed so far across all pages.
     *
     * @return line count
     */
    public int getTotalLineCount() {
        int count = currentLines.size();
        for (List<String> page : completedPages) {
            count += page.size();
        }
        return count;
    }

    /**
     * Returns the cumulative number of pages (completed + active).
     *
     * @return page count
     */
    public int getTotalPageCount() {
        int pages = completedPages.size();
        if (!currentLines.isEmpty()) {
            pages++;
        }
        // Never below 1, so a fresh session with no input reports page 1.
        return Math.max(1, pages);
    }

    /**
     * Converts this session metadata into a complete {@link BookData} container.
     * Does not persist it to storage.
     *
     * @param id target stable identifier to assign
     * @return compiled BookData
     */
    @NotNull
    public BookData toBookData(@NotNull String id) {
        List<BookPage> finalPages = new ArrayList<>();
        for (List<String> pageLines : completedPages) {
            finalPages.add(new BookPage(pageLines));
        }
        // Include lines not yet moved to a completed page
        if (!currentLines.isEmpty()) {
            finalPages.add(new BookPage(currentLines));
        }

        // A book always gets at least one page; with no input it holds a single gray placeholder
        // line.
        if (finalPages.isEmpty()) {
            finalPages.add(new BookPage(Collections.singletonList("&7Empty Book")));
        }

        // Properties from an edited book are kept; a new book gets a title from its id, e.g.
        // "rules" becomes "&6&lrules".
        String title = existingTitle != null ? existingTitle : "&6&l" + id;
        String author = existingAuthor != null ? existingAuthor : "DartPages";

        return new BookData(
                id,
                1,
                title,
                author,
                existingLore,
                finalPages,
                null
        );
    }
}
