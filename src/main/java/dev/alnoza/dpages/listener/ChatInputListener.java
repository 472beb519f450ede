/*
 * Captures chat from players who have a book-creation session and moves each session through line
 * collection, ID entry and overwrite confirmation. Sessions sit in a concurrent map keyed by
 * player UUID and start only through registerSession. onChat runs on the async chat thread: it
 * cancels the message and queues processInput on the main thread, which dispatches on the session
 * state. finalizeBookCreation saves the book through BookManager, puts the rendered item in the
 * hand holding a writable book or in the inventory, and removes the session.
 */
package dev.alnoza.dpages.listener;

import dev.alnoza.dpages.DartPages;
import dev.alnoza.dpages.book.BookData;
import dev.alnoza.dpages.input.BookCreationSession;
import dev.alnoza.dpages.util.FileUtil;
import dev.alnoza.dpages.util.ItemUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Intercepts AsyncPlayerChatEvent to capture chat-based book creation input.
 *
 * <p>
 * Uses {@link EventPriority#LOWEST} to fire before most other plugins,
 * and cancels the event immediately to prevent the message from appearing
 * in chat. All processing is then scheduled on the main server thread.
 * </p>
 */
public final class ChatInputListener implements Listener {

    private final DartPages plugin;
    /**
     * A concurrent map is needed because onChat reads it from the async chat thread while the main
     * thread registers and removes sessions.
     */
    private final Map<UUID, BookCreationSession> activeSessions = new ConcurrentHashMap<>();

    public ChatInputListener(@NotNull DartPages plugin) {
        this.plugin = plugin;
    }

    // -------------------------------------------------------------------------
    // Session Management
    // -------------------------------------------------------------------------

    public void registerSession(@NotNull UUID playerUuid, @NotNull BookCreationSession session) {
        // Replaces any earlier session for the player; tasks already queued for the old session
        // then do nothing, because processInput compares the session by identity.
        activeSessions.put(playerUuid, session);
    }

    public boolean hasSession(@NotNull UUID playerUuid) {
        return activeSessions.containsKey(playerUuid);
    }

    public void removeSession(@NotNull UUID playerUuid) {
        // Removing an absent key does nothing. Quit, kick, cancel, timeout, save failure and
        // completion all end here.
        activeSessions.remove(playerUuid);
    }

    public void clearAllSessions() {
        activeSessions.clear();
    }

    // -------------------------------------------------------------------------
    // Event Handling
    // -------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(@NotNull AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // A null result means the chat message is left untouched for other listeners.
        BookCreationSession session = activeSessions.get(uuid);
        if (session == null)
            return; // Not in a session, ignore

        // Cancel immediately to prevent message appearing in chat
        event.setCancelled(true);

        // Capture the raw message and process on main thread
        String rawMessage = event.getMessage().trim();
        // The session reference is captured so processInput can check that it is still the current
        // one. Messaging and inventory changes then happen on the main thread.
        Bukkit.getScheduler().runTask(plugin, () -> processInput(player, session, rawMessage));
    }

    // -------------------------------------------------------------------------
    // Input Processing
    // -------------------------------------------------------------------------

    private void processInput(@NotNull Player player,
            @NotNull BookCreationSession session,
            @NotNull String message) {
        // A task queued before the session ended does nothing, so a stale session saves no book.
        if (activeSessions.get(player.getUniqueId()) != session) return;

        // Check timeout
        long timeoutSeconds = plugin.getConfig().getLong("input.timeout-seconds", 300);
        // Expiry is checked only when input arrives, with a default of 300 seconds. An idle
        // session stays in the map until the next message or until the player leaves.
        if (session.isExpired(timeoutSeconds)) {
            removeSession(player.getUniqueId());
            player.sendMessage(plugin.getLanguageManager().getMessage("chat.session-timeout"));
            return;
        }

        // The keywords are read on every message, so config changes apply from the next message.
        // All keyword comparisons ignore case.
        String finishKeyword = plugin.getConfig().getString("input.finish-keyword", "EOF");
        String nextPageKeyword = plugin.getConfig().getString("input.next-page-keyword", "NEXT_PAGE");
        String cancelKeyword = plugin.getConfig().getString("input.cancel-keyword", "CANCEL");
        String overwriteKeyword = plugin.getConfig().getString("input.overwrite-keyword", "OVERWRITE");

        // Universal cancel check
        if (message.equalsIgnoreCase(cancelKeyword)) {
            // The cancel check runs before the state dispatch so it works in every state. Without
            // it, "cancel" typed while collecting would be stored as a line.
            removeSession(player.getUniqueId());
            player.sendMessage(plugin.getLanguageManager().getMessage("chat.session-cancelled"));
            return;
        }

        // Each state has its own handler, and a handler may move the session to the next state.
        switch (session.getState()) {

            case COLLECTING_LINES -> handleCollectingLines(player, session, message, finishKeyword, nextPageKeyword);

            case AWAITING_ID -> handleAwaitingId(player, session, message, overwriteKeyword, cancelKeyword);

            case AWAITING_OVERWRITE_CONFIRMATION ->
                handleAwaitingOverwrite(player, session, message, overwriteKeyword, cancelKeyword);
        }
    }

    // -------------------------------------------------------------------------
    // State Handlers
    // -------------------------------------------------------------------------

    private void handleCollectingLines(@NotNull Player player,
            @NotNull BookCreationSession session,
            @NotNull String message,
            @NotNull String finishKw,
            @NotNull String nextKw) {
        // The finish keyword is tested first, so if the config sets both keywords to the same
        // word, that word finishes the book.
        if (message.equalsIgnoreCase(finishKw)) {
            session.finishLines();
            player.sendMessage(plugin.getLanguageManager().getMessage("chat.enter-id"));

        } else if (message.equalsIgnoreCase(nextKw)) {
            // The confirmation shows the page count after the break has been added.
            session.nextPage();
            player.sendMessage(plugin.getLanguageManager().getFormatted(
                    "chat.page-break", "%page%", session.getTotalPageCount()));

        } else {
            int maxLines = plugin.getConfig().getInt("input.max-lines", 65536);
            // The check happens before adding, so the count never exceeds the limit. For example,
            // with a limit of 3 and three stored lines, a fourth line is refused and the player is
            // pointed to the finish keyword.
            if (session.getTotalLineCount() >= maxLines) {
                player.sendMessage(plugin.getLanguageManager().getFormatted(
                        "chat.max-lines-reached",
                        "%limit%", maxLines,
                        "%finish%", finishKw));
                return;
            }

            // The stored line is the trimmed message.
            session.addLine(message);
            player.sendMessage(plugin.getLanguageManager().getFormatted(
                    "chat.line-added",
                    "%line%", session.getTotalLineCount(),
                    "%text%", message));
        }
    }

    private void handleAwaitingId(@NotNull Player player,
            @NotNull BookCreationSession session,
            @NotNull String message,
            @NotNull String overwriteKw,
            @NotNull String cancelKw) {
        // Lowercasing with Locale.ROOT gives the same ID whatever the player's case or the
        // server's locale, for example "My_Book" becomes "my_book".
        String bookId = message.toLowerCase(Locale.ROOT);

        if (!FileUtil.isValidId(bookId)) {
            // The state stays AWAITING_ID, so the player's next message is another attempt.
            player.sendMessage(plugin.getLanguageManager().getMessage("chat.id-invalid"));
            return;
        }

        if (plugin.getBookManager().contains(bookId)) {
            // Nothing is saved yet; the ID is kept for handleAwaitingOverwrite.
            session.setProposedId(bookId);
            session.setState(BookCreationSession.SessionState.AWAITING_OVERWRITE_CONFIRMATION);
            player.sendMessage(plugin.getLanguageManager().getFormatted(
                    "command.book-already-exists",
                    "%id%", bookId,
                    "%overwrite%", overwriteKw,
                    "%cancel%", cancelKw));
            return;
        }

        finalizeBookCreation(player, session, bookId);
    }

    private void handleAwaitingOverwrite(@NotNull Player player,
            @NotNull BookCreationSession session,
            @NotNull String message,
            @NotNull String overwriteKw,
            @NotNull String cancelKw) {
        // Cancel was already handled in processInput, so every other message re-prompts with the
        // same ID.
        if (message.equalsIgnoreCase(overwriteKw)) {
            String bookId = session.getProposedId();
            if (bookId != null) {
                finalizeBookCreation(player, session, bookId);
            }
        } else {
            // Any other input in this state re-prompts
            player.sendMessage(plugin.getLanguageManager().getFormatted(
                    "command.book-already-exists",
                    "%id%", session.getProposedId(),
                    "%overwrite%", overwriteKw,
                    "%cancel%", cancelKw));
        }
    }

    // -------------------------------------------------------------------------
    // Finalize
    // -------------------------------------------------------------------------

    private void finalizeBookCreation(@NotNull Player player,
            @NotNull BookCreationSession session,
            @NotNull String bookId) {
        // Build BookData from session snapshot
        BookData bookData = session.toBookData(bookId);

        // Save via BookManager
        boolean saved = plugin.getBookManager().saveBook(bookData);
        // On failure the session is dropped, the collected lines are discarded and no item is
        // given.
        if (!saved) {
            player.sendMessage("§cFailed to save book to filesystem.");
            removeSession(player.getUniqueId());
            return;
        }

        // Render and place in hand
        ItemStack writtenBook = plugin.getBookManager().getRenderer().render(bookData, player);

        // Place the book in the correct hand slot
        EquipmentSlot slot = ItemUtil.getWritableBookSlot(player);
        // The slot is looked up at save time, and the main hand wins when both hands hold a
        // writable book. That book is replaced by the written one.
        if (slot == EquipmentSlot.HAND) {
            player.getInventory().setItemInMainHand(writtenBook);
        } else if (slot == EquipmentSlot.OFF_HAND) {
            player.getInventory().setItemInOffHand(writtenBook);
        } else {
            // This path is taken when neither hand holds a writable book. giveOrDrop returns false
            // whenever the item did not fit, even if it was dropped, so the inventory-full message
            // is sent in both cases.
            boolean added = ItemUtil.giveOrDrop(player, writtenBook,
                    plugin.getConfig().getBoolean("give.drop-if-inventory-full", true));
            if (!added) {
                player.sendMessage(plugin.getLanguageManager().getFormatted(
                        "command.inventory-full",
                        "%player%", player.getName()));
            }
        }

        // The session is removed only after the item is placed, so a failure while rendering
        // leaves the session open.
        removeSession(player.getUniqueId());

        // Notify player
        List<String> messages = plugin.getLanguageManager().getListFormatted(
                "chat.book-created",
                "%id%", bookId,
                "%pages%", bookData.getPages().size(),
                "%lines%", bookData.getTotalLogicalLines(),
                "%file%", "books/" + bookId + ".yml");

        // The book-created message is a list, and each entry is sent as its own chat line. Its
        // file path is books/<id>.yml.
        for (String msg : messages) {
            player.sendMessage(msg);
        }
    }
}
