/*
 * Handles the /dpages command and its tab completion. onCommand lowercases the first argument and
 * sends it to one private handler per subcommand, and shows help for anything unknown. Most
 * handlers check permission through checkPermission, validate the argument count, and read books,
 * config values and localized messages from the plugin on each call. The create and edit handlers
 * only register a BookCreationSession with the chat input listener and announce the input
 * keywords; they produce no book themselves. onTabComplete suggests values by argument position,
 * using the same subcommand names and the book ids the book manager holds at that moment.
 */
package dev.alnoza.dpages.command;

import dev.alnoza.dpages.DartPages;
import dev.alnoza.dpages.book.BookData;
import dev.alnoza.dpages.input.BookCreationSession;
import dev.alnoza.dpages.util.ColorUtil;
import dev.alnoza.dpages.util.ItemUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * /dpages command executor and tab completer.
 *
 * Subcommands:
 *   create / (none) — start interactive book creation session
 *   give <player> <bookId> — give a book to a player
 *   list — list all loaded books
 *   info <bookId> — show book info
 *   edit <bookId> — edit an existing book
 *   delete <bookId> — delete a book (with confirmation)
 *   reload — reload config and books
 *   help — show help
 */
public final class DartPagesCommand implements CommandExecutor, TabCompleter {

    /**
     * Order of the first-argument suggestions; each entry matches a case in the onCommand switch,
     * so a new subcommand has to be added in both places.
     */
    private static final List<String> ROOT_SUBCOMMANDS = Arrays.asList(
            "create", "give", "list", "info", "edit", "delete", "reload", "help"
    );

    /**
     * Source of the language manager, book manager, chat listener and config; this class stores
     * none of them and fetches each one again on every call.
     */
    private final DartPages plugin;

    public DartPagesCommand(@NotNull DartPages plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {
        // With no arguments the command behaves exactly like create, so the player-only,
        // permission and holding-book checks still apply.
        if (args.length == 0) {
            // /dpages → start creation session
            handleCreate(sender);
            return true;
        }

        // Locale.ROOT keeps lowercasing independent of the server locale, so GIVE and Give both
        // reach the give case.
        String sub = args[0].toLowerCase(Locale.ROOT);

        switch (sub) {
            case "create"  -> handleCreate(sender);
            case "give"    -> handleGive(sender, args);
            case "list"    -> handleList(sender);
            case "info"    -> handleInfo(sender, args);
            case "edit"    -> handleEdit(sender, args);
            case "delete"  -> handleDelete(sender, args);
            case "reload"  -> handleReload(sender);
            case "help"    -> handleHelp(sender);
            // Unknown subcommands get the help text instead of an error message.
            default        -> handleHelp(sender);
        }
        // Always true, so Bukkit never prints the usage line from the command registration; each
        // handler reports its own errors.
        return true;
    }

    /** Check if sender has the required permission. */
    private boolean checkPermission(CommandSender sender, String permission) {
        // The admin node grants every subcommand; otherwise the specific node must be held. The
        // refusal message is sent here, so callers only need to return.
        if (!sender.hasPermission("dartpages.admin") && !sender.hasPermission(permission)) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("command.no-permission"));
            return false;
        }
        return true;
    }

    /** /dpages create — start interactive session. */
    private void handleCreate(CommandSender sender) {
        // The player check runs before the permission check, so the console gets the player-only
        // message and never a permission error.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("command.player-only"));
            return;
        }
        Player player = (Player) sender;

        if (!checkPermission(player, "dartpages.create")) return;

        // Must hold a writable book
        if (!ItemUtil.isHoldingWritableBook(player)) {
            player.sendMessage(plugin.getLanguageManager().getMessage("chat.not-holding-book"));
            return;
        }

        // Check if already in session
        if (plugin.getChatInputListener().hasSession(player.getUniqueId())) {
            player.sendMessage(plugin.getLanguageManager().getFormatted("chat.session-already-active",
                    "%cancel%", plugin.getConfig().getString("input.cancel-keyword", "CANCEL")));
            return;
        }

        // Start session
        BookCreationSession session = new BookCreationSession(player.getUniqueId());
        // Registering the session is the only state change in create; the messages after it only
        // tell the player which keywords apply.
        plugin.getChatInputListener().registerSession(player.getUniqueId(), session);

        for (String msg : plugin.getLanguageManager().getListFormatted("chat.session-started",
                "%finish%", plugin.getConfig().getString("input.finish-keyword", "EOF"),
                "%next_page%", plugin.getConfig().getString("input.next-page-keyword", "NEXT_PAGE"),
                "%cancel%", plugin.getConfig().getString("input.cancel-keyword", "CANCEL"))) {
            player.sendMessage(msg);
        }
    }

    /** /dpages give <player> <bookId> */
    private void handleGive(CommandSender sender, String[] args) {
        if (!checkPermission(sender, "dartpages.give")) return;

        // A player name and a book id are both required, so args must hold at least three entries,
        // counting give itself.
        if (args.length < 3) {
            sender.sendMessage("§eUsage: /dpages give <player> <bookId>");
            return;
        }

        // Bukkit.getPlayer looks only among online players and returns null otherwise, which
        // becomes the player-not-found message.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(plugin.getLanguageManager().getFormatted("command.player-not-found",
                    "%player%", args[1]));
            return;
        }

        // The id is lowercased before lookup, so typing MyBook looks up mybook, and the messages
        // show the lowercased form.
        String bookId = args[2].toLowerCase(Locale.ROOT);
        Optional<BookData> bookOpt = plugin.getBookManager().getBook(bookId);
        if (bookOpt.isEmpty()) {
            sender.sendMessage(plugin.getLanguageManager().getFormatted("command.book-not-found",
                    "%id%", bookId));
            return;
        }

        // Render and give
        BookData bookData = bookOpt.get();
        // The receiving player, not the sender, is passed to the renderer, so the item is rendered
        // for the target.
        ItemStack rendered = plugin.getBookManager().getRenderer().render(bookData, target);
        // Falls back to true when the config key is missing.
        boolean dropIfFull = plugin.getConfig().getBoolean("give.drop-if-inventory-full", true);
        boolean added = ItemUtil.giveOrDrop(target, rendered, dropIfFull);

        // False means the item did not go into the inventory. The success message below is sent
        // only if it was dropped instead.
        if (!added) {
            sender.sendMessage(plugin.getLanguageManager().getFormatted("command.inventory-full",
                    "%player%", target.getName()));
            // With dropping disabled and a full inventory, the sender sees only the inventory-full
            // message.
            if (!dropIfFull) return;
        }

        sender.sendMessage(plugin.getLanguageManager().getFormatted("command.give-success",
                "%book%", bookId, "%player%", target.getName()));
    }

    /** /dpages list */
    private void handleList(CommandSender sender) {
        if (!checkPermission(sender, "dartpages.list")) return;

        Collection<BookData> books = plugin.getBookManager().getAllBooks();
        if (books.isEmpty()) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("command.list.empty"));
            return;
        }

        // count is the number of loaded books; for example, 3 books give a header with 3 followed
        // by three item lines.
        sender.sendMessage(plugin.getLanguageManager().getFormatted("command.list.header",
                "%count%", books.size()));

        for (BookData book : books) {
            // Titles are colorized before substitution so colour codes in a stored title show as
            // colours, and the page count is the size of the book's page list.
            sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.list.item",
                    "%id%", book.getId(),
                    "%title%", ColorUtil.colorize(book.getTitle()),
                    "%pages%", book.getPages().size()));
        }
    }

    /** /dpages info <bookId> */
    private void handleInfo(CommandSender sender, String[] args) {
        if (!checkPermission(sender, "dartpages.info")) return;

        // Only the id is required here; any further arguments are ignored.
        if (args.length < 2) {
            sender.sendMessage("§eUsage: /dpages info <bookId>");
            return;
        }

        String bookId = args[1].toLowerCase(Locale.ROOT);
        Optional<BookData> bookOpt = plugin.getBookManager().getBook(bookId);
        if (bookOpt.isEmpty()) {
            sender.sendMessage(plugin.getLanguageManager().getFormatted("command.book-not-found",
                    "%id%", bookId));
            return;
        }

        BookData book = bookOpt.get();
        sender.sendMessage(plugin.getLanguageManager().getFormatted("command.info.header", "%id%", book.getId()));
        sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.info.id", "%id%", book.getId()));
        sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.info.title", "%title%", ColorUtil.colorize(book.getTitle())));
        sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.info.author", "%author%", book.getAuthor()));
        sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.info.lore", "%count%", book.getLore().size()));
        sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.info.logical-lines", "%lines%", book.getTotalLogicalLines()));
        sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.info.pages", "%pages%", book.getPages().size()));
        // A book with no source file shows N/A in place of a file name.
        sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.info.file", "%path%", book.getSourceFile() != null ? book.getSourceFile().getName() : "N/A"));
        sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.info.status"));
    }

    /** /dpages edit <bookId> — loads existing book into creation session. */
    private void handleEdit(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("command.player-only"));
            return;
        }
        Player player = (Player) sender;

        if (!checkPermission(player, "dartpages.edit")) return;

        // The argument count is checked before the held item, so a missing id is reported even
        // when the player holds no book.
        if (args.length < 2) {
            player.sendMessage("§eUsage: /dpages edit <bookId>");
            return;
        }

        // Must hold a writable book
        if (!ItemUtil.isHoldingWritableBook(player)) {
            player.sendMessage(plugin.getLanguageManager().getMessage("chat.not-holding-book"));
            return;
        }

        String bookId = args[1].toLowerCase(Locale.ROOT);
        Optional<BookData> bookOpt = plugin.getBookManager().getBook(bookId);
        if (bookOpt.isEmpty()) {
            player.sendMessage(plugin.getLanguageManager().getFormatted("command.book-not-found",
                    "%id%", bookId));
            return;
        }

        // Load book data into a new session
        BookData book = bookOpt.get();
        // fromExisting seeds the session from the stored book, and unlike create no hasSession
        // check runs before registerSession.
        BookCreationSession session = BookCreationSession.fromExisting(player.getUniqueId(), book);
        plugin.getChatInputListener().registerSession(player.getUniqueId(), session);

        // The player sees the loaded book's line and page counts along with the same three
        // keywords that create announces.
        for (String msg : plugin.getLanguageManager().getListFormatted("chat.edit-loaded",
                "%id%", book.getId(),
                "%lines%", book.getTotalLogicalLines(),
                "%pages%", book.getPages().size(),
                "%next_page%", plugin.getConfig().getString("input.next-page-keyword", "NEXT_PAGE"),
                "%finish%", plugin.getConfig().getString("input.finish-keyword", "EOF"),
                "%cancel%", plugin.getConfig().getString("input.cancel-keyword", "CANCEL"))) {
            player.sendMessage(msg);
        }
    }

    /** /dpages delete <bookId> [confirm] */
    private void handleDelete(CommandSender sender, String[] args) {
        if (!checkPermission(sender, "dartpages.delete")) return;

        if (args.length < 2) {
            sender.sendMessage("§eUsage: /dpages delete <bookId> [confirm]");
            return;
        }

        String bookId = args[1].toLowerCase(Locale.ROOT);
        // Existence is checked first, so an unknown id gets book-not-found whether or not confirm
        // was given.
        if (!plugin.getBookManager().contains(bookId)) {
            sender.sendMessage(plugin.getLanguageManager().getFormatted("command.book-not-found",
                    "%id%", bookId));
            return;
        }

        // No pending state is kept between calls: a call without confirm only prints the prompt,
        // and any call whose third argument is confirm, in any letter case, deletes at once.
        if (args.length >= 3 && args[2].equalsIgnoreCase("confirm")) {
            boolean deleted = plugin.getBookManager().deleteBook(bookId);
            if (deleted) {
                sender.sendMessage(plugin.getLanguageManager().getFormatted("command.delete-success",
                        "%id%", bookId));
            } else {
                // When deleteBook returns false this fixed English text is sent, not a language
                // key.
                sender.sendMessage("§cFailed to delete book file.");
            }
        } else {
            sender.sendMessage(plugin.getLanguageManager().getFormatted("command.delete-confirm",
                    "%id%", bookId));
        }
    }

    /** /dpages reload */
    private void handleReload(CommandSender sender) {
        if (!checkPermission(sender, "dartpages.reload")) return;

        sender.sendMessage(plugin.getLanguageManager().getMessage("command.reload-started"));
        // Elapsed time is wall-clock milliseconds around reloadPlugin only; for example, a start
        // of 1000 and an end of 1250 report 250.
        long start = System.currentTimeMillis();

        plugin.reloadPlugin();

        long elapsed = System.currentTimeMillis() - start;
        // The book count is read after the reload, so it reflects the books loaded by it.
        sender.sendMessage(plugin.getLanguageManager().getFormatted("command.reload-success",
                "%time%", elapsed,
                "%books%", plugin.getBookManager().getAllBooks().size()));
    }

    /** /dpages help */
    private void handleHelp(CommandSender sender) {
        // Help has no permission check, so any sender who can run the command sees all nine lines,
        // including those for subcommands they cannot use.
        sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.help.header"));
        sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.help.create"));
        sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.help.give"));
        sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.help.list"));
        sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.help.info"));
        sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.help.edit"));
        sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.help.delete"));
        sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.help.reload"));
        sender.sendMessage(plugin.getLanguageManager().getRawFormatted("command.help.help"));
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd,
                                      @NotNull String label, @NotNull String[] args) {
        // The typed prefix is lowercased, so De suggests delete, and an empty first argument
        // matches all eight names.
        if (args.length == 1) {
            return ROOT_SUBCOMMANDS.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase(Locale.ROOT)))
                    .collect(Collectors.toList());
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            if (sub.equals("give")) {
                // Player name completion
                return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(args[1].toLowerCase(Locale.ROOT)))
                        .collect(Collectors.toList());
            }
            // Ids are compared with the lowercased prefix, in the same way the handlers lowercase
            // ids before lookup.
            if (sub.equals("info") || sub.equals("edit") || sub.equals("delete")) {
                // Book ID completion
                return plugin.getBookManager().getAllBookIds().stream()
                        .filter(id -> id.startsWith(args[1].toLowerCase(Locale.ROOT)))
                        .collect(Collectors.toList());
            }
        }

        if (args.length == 3) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            if (sub.equals("give")) {
                // Book ID completion for give
                return plugin.getBookManager().getAllBookIds().stream()
                        .filter(id -> id.startsWith(args[2].toLowerCase(Locale.ROOT)))
                        .collect(Collectors.toList());
            }
            if (sub.equals("delete")) {
                // The only third-argument suggestion for delete; a prefix such as co returns it,
                // and a prefix such as x returns an empty list.
                return Collections.singletonList("confirm").stream()
                        .filter(c -> c.startsWith(args[2].toLowerCase(Locale.ROOT)))
                        .collect(Collectors.toList());
            }
        }

        // Any other position or subcommand gets an empty list, not null, because returning null
        // would make Bukkit suggest online player names instead.
        return Collections.emptyList();
    }
}
