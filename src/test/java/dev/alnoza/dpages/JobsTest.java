/*
 * Runs each user-facing job of the plug-in end to end: enable and disable, the create, edit, give,
 * list, info, delete, reload and help subcommands, tab completion, session cleanup on quit,
 * language choice, placeholders, file naming and the API that other plug-ins use. Every test acts
 * through console commands, player chat and the manager objects, and checks files on disk,
 * inventories and the text that was printed.
 */
package dev.alnoza.dpages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alnoza.dpages.book.BookData;
import dev.alnoza.dpages.book.BookManager;
import dev.alnoza.dpages.book.BookPage;
import dev.alnoza.dpages.util.ItemUtil;

import java.util.List;
import java.util.Optional;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.Test;

/** One test per job of the plug-in, each through the loaded plug-in. */
class JobsTest extends ServerTestBase {

    /**
     * Reads the item in a raw inventory slot and fails the test unless it is a written book.
     */
    private static BookMeta bookIn(Player player, int slot) {
        ItemStack item = player.getInventory().getContents()[slot];
        assertEquals(Material.WRITTEN_BOOK, item.getType());
        return (BookMeta) item.getItemMeta();
    }

    /**
     * Flattens one rendered page to plain text.
     */
    private static String text(BaseComponent[] page) {
        return BaseComponent.toPlainText(page);
    }

    @Test
    void enableSavesResourcesLoadsBooksAndDisableClearsSessions() {
        // On enable the plug-in writes config.yml, four language files and the example book, and
        // then loads that one book.
        assertTrue(data("config.yml").isFile());
        assertEquals(4, data("languages").list().length);
        assertTrue(data("books/example_book.yml").isFile());
        assertTrue(output().contains("Loaded 1 books."));
        assertTrue(output().contains("DartPages v1.0.0 successfully enabled"));
        Player steve = admin("Steve");
        chat(steve, "/dpages create");
        // Stopping the server disables the plug-in, which must end open sessions and clear the
        // static instance.
        server.stop();
        assertFalse(plugin.getChatInputListener().hasSession(steve.getUniqueId()));
        assertNull(DartPages.getInstance());
    }

    @Test
    void createChecksSenderPermissionBookAndSession() {
        config("input.finish-keyword", "DONE");
        console("/dpages create");
        // The console cannot start a session.
        assertTrue(output().endsWith("Only players can use this command."));
        assertTrue(chat(server.join("Alex"), "/dpages create").contains("permission"));
        Player steve = server.join("Steve", "dartpages.create");
        // Steve has the create permission but holds nothing in his main hand.
        steve.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
        assertTrue(chat(steve, "/dpages").contains("Hold a book and quill"));
        // A book and quill in the off hand is accepted, and /dpages with no subcommand starts a
        // session.
        steve.getInventory().setItemInOffHand(new ItemStack(Material.WRITABLE_BOOK));
        String started = chat(steve, "/dpages");
        // The start message shows the configured finish keyword DONE alongside the default
        // NEXT_PAGE and CANCEL words.
        assertTrue(started.contains("Type NEXT_PAGE") && started.contains("Type DONE") && started.contains("CANCEL to stop"));
        // A second create while a session is open is refused.
        assertTrue(chat(steve, "/dpages create").contains("already writing"));
    }

    @Test
    void chatLinesAreHiddenEchoedAndPaged() {
        Player steve = admin("Steve");
        chat(steve, "/dpages create");
        // Each line is trimmed and echoed back with its number.
        assertEquals("[DartPages] Line 1: Hello", chat(steve, "  Hello "));
        assertEquals("[DartPages] Page 1 finished; the next lines start a new page.", chat(steve, "NEXT_PAGE"));
        server.chat(server.join("Alex"), "hi");
        // Session input never reaches public chat, while Alex's ordinary message does.
        assertFalse(output().contains("<Steve>"));
        assertTrue(output().contains("<Alex> hi"));
    }

    @Test
    void finishingSavesNewBookIntoHandAndOverwritesOnlyOnKeyword() {
        Player steve = admin("Steve");
        steve.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
        steve.getInventory().setItemInOffHand(new ItemStack(Material.WRITABLE_BOOK));
        // This makes two pages: "one", then "two" and "three".
        chat(steve, "/dpages create", "one", "NEXT_PAGE", "two", "three");
        assertTrue(chat(steve, "EOF").contains("Type an id"));
        // The id "Rules" is stored lowercased as rules, and the summary counts 2 pages and 3
        // lines.
        assertEquals("[DartPages] Book rules saved.\nPages: 2, lines: 3\nFile: books/rules.yml", chat(steve, "Rules"));
        assertTrue(data("books/rules.yml").isFile());
        // The written book replaces the book and quill in the hand that held it, here the off
        // hand.
        assertEquals(Material.WRITTEN_BOOK, steve.getInventory().getItemInOffHand().getType());

        steve.getInventory().setItemInMainHand(new ItemStack(Material.WRITABLE_BOOK));
        // Reusing the id rules asks for OVERWRITE, and only that reply replaces the stored pages.
        assertTrue(chat(steve, "/dpages create", "new text", "EOF", "rules").contains("Type OVERWRITE"));
        chat(steve, "OVERWRITE");
        assertEquals(List.of("new text"), plugin.getBookManager().getBook("rules").get().getPages().get(0).getLines());
        assertEquals(Material.WRITTEN_BOOK, steve.getInventory().getItemInMainHand().getType());
    }

    @Test
    void editLoadsTheBookAndOverwritesItUnderTheSameId() {
        Player steve = admin("Steve");
        assertTrue(chat(steve, "/dpages edit nope").contains("No book with id nope"));
        // Editing loads the two stored pages, so the line typed next becomes a third page.
        assertTrue(chat(steve, "/dpages edit example_book").contains("Loaded example_book (2 pages, 7 lines)"));
        chat(steve, "added", "EOF", "example_book", "OVERWRITE");
        BookData book = plugin.getBookManager().getBook("example_book").get();
        assertEquals(3, book.getPages().size());
        assertEquals(List.of("added"), book.getPages().get(2).getLines());
        // Saving after an edit keeps the stored title and lore.
        assertEquals("&6&lExample Book", book.getTitle());
        assertEquals(List.of("&7A book written with DartPages"), book.getLore());
    }

    @Test
    void giveRendersTheBookForTheTargetOrDropsItWhenFull() {
        Player alex = server.join("Alex");
        console("/dpages give Alex");
        assertTrue(output().endsWith("Usage: /dpages give <player> <bookId>"));
        console("/dpages give Nobody example_book");
        assertTrue(output().endsWith("Player Nobody is not online."));
        console("/dpages give Alex nope");
        assertTrue(output().endsWith("No book with id nope."));
        // The player name and the book id are both matched ignoring case, and the reply uses their
        // stored spelling.
        console("/dpages give alex EXAMPLE_BOOK");
        assertTrue(output().endsWith("Gave book example_book to Alex."));

        BookMeta meta = bookIn(alex, 1);
        // The & codes in the title and lore are turned into section signs.
        assertEquals("§6§lExample Book", meta.getTitle());
        assertEquals("DartPages", meta.getAuthor());
        assertEquals(List.of("§7A book written with DartPages"), meta.getLore());
        // The first page is rendered for the player who receives it, starting with his name.
        assertTrue(text(meta.getPages().get(0)).startsWith("Welcome, Alex!"));
        // The rendered item carries its book id, which ItemUtil reads back.
        assertEquals(Optional.of("example_book"), ItemUtil.getDartPagesBookId(alex.getInventory().getContents()[1]));

        console("Alex fill");
        console("/dpages give Alex example_book");
        // Once Alex's inventory is filled, the book is dropped into the world instead.
        assertTrue(output().contains("Alex's inventory is full."));
        assertEquals(Material.WRITTEN_BOOK, server.getWorld().getDroppedItems().get(0).getType());
    }

    @Test
    void listShowsEachBookOrTheEmptyMessage() {
        console("/dpages list");
        // Each entry shows the id, the title without colours and the page count.
        assertTrue(output().contains("Books (1):\n[console] - example_book | Example Book | 2 pages"));
        console("/dpages delete example_book confirm");
        console("/dpages list");
        assertTrue(output().endsWith("No books are loaded."));
    }

    @Test
    void infoShowsTheBookDetails() {
        // The id is matched ignoring case, and the title and author are shown without colours.
        console("/dpages info Example_Book");
        assertTrue(output().endsWith(String.join("\n[console] ", "Book example_book:", "ID: example_book",
                "Title: Example Book", "Author: DartPages", "Lore lines: 1", "Lines: 7", "Pages: 2",
                "File: example_book.yml", "Status: loaded")));
    }

    @Test
    void deleteAsksForConfirmationThenRemovesFileAndEntry() {
        console("/dpages delete nope");
        assertTrue(output().endsWith("No book with id nope."));
        console("/dpages delete example_book");
        // Without confirm, delete only asks, and the file stays.
        assertTrue(output().endsWith("Run /dpages delete example_book confirm to delete it."));
        assertTrue(data("books/example_book.yml").exists());
        // The confirm word is matched ignoring case.
        console("/dpages delete example_book CONFIRM");
        assertTrue(output().endsWith("Book example_book was deleted."));
        assertFalse(data("books/example_book.yml").exists());
        assertFalse(plugin.getBookManager().contains("example_book"));
    }

    @Test
    void reloadReadsConfigAndBooksAgain() throws Exception {
        write("books/extra.yml", "lines: [hi]");
        config("book.max-pages", 1);
        // config() also runs /dpages reload, so extra.yml is picked up and the reply counts two
        // books.
        assertTrue(output().matches("(?s).*Reloaded in \\d+ms; 2 books loaded\\.$"));
        Player alex = server.join("Alex");
        console("/dpages give Alex example_book");
        // max-pages 1 cuts example_book's two pages down to one.
        assertEquals(1, bookIn(alex, 1).getPages().size());
    }

    @Test
    void helpAndUnknownSubcommandsShowTheHelp() {
        Player alex = server.join("Alex");
        String help = chat(alex, "/dpages whatever");
        // An unknown subcommand falls back to the help text, which has nine lines.
        assertTrue(help.startsWith("DartPages commands:") && help.endsWith("/dpages help - show this help"));
        assertEquals(help, chat(alex, "/dpages help"));
        assertEquals(9, help.lines().count());
    }

    @Test
    void tabCompletesSubcommandsPlayersIdsAndConfirm() {
        server.join("Alex");
        // Completion matches the typed prefix ignoring case, whether it is a subcommand, an online
        // player, a book id or the confirm word.
        assertEquals(List.of("delete"), server.tab(server.getConsole(), "/dpages de"));
        assertEquals(List.of("Alex"), server.tab(server.getConsole(), "/dpages give a"));
        assertEquals(List.of("example_book"), server.tab(server.getConsole(), "/dpages give Alex EX"));
        assertEquals(List.of("example_book"), server.tab(server.getConsole(), "/dpages edit "));
        assertEquals(List.of("confirm"), server.tab(server.getConsole(), "/dpages delete example_book c"));
        // Nothing is offered after list.
        assertEquals(List.of(), server.tab(server.getConsole(), "/dpages list x"));
    }

    @Test
    void quittingOrBeingKickedEndsTheSession() {
        Player steve = admin("Steve");
        Player alex = admin("Alex");
        chat(steve, "/dpages create");
        chat(alex, "/dpages create");
        server.quit(steve, false);
        // The second argument is true for Alex, the kicked player; both his session and Steve's
        // must end.
        server.quit(alex, true);
        assertFalse(plugin.getChatInputListener().hasSession(steve.getUniqueId()));
        assertFalse(plugin.getChatInputListener().hasSession(alex.getUniqueId()));
    }

    @Test
    void languageSettingPicksTheMessages() {
        config("language", "zh_CN");
        // With zh_CN selected, the help text comes from the Chinese language file.
        assertTrue(chat(server.join("Alex"), "/dpages help").startsWith("DartPages 命令："));
    }

    @Test
    void placeholdersResolveForTheReceiverAndThroughPlaceholderApi() throws Exception {
        // The plug-in fills %player%, %player_displayname% and %player_uuid% itself, and
        // %server_online% is left for PlaceholderAPI.
        write("books/ph.yml", "lines: ['%player% %player_displayname% %player_uuid% %server_online%']");
        console("/dpages reload");
        Player alex = server.join("Alex");
        console("/dpages give Alex ph");
        // PlaceholderAPI.setPlaceholders replaces %server_online% with the online count, which is
        // 1 here.
        assertEquals("Alex Alex " + alex.getUniqueId() + " 1", text(bookIn(alex, 1).getPages().get(0)));

        // Writing config.yml with only this key and restarting turns off the PlaceholderAPI pass,
        // so %server_online% stays literal while the plug-in's own placeholders still resolve.
        write("config.yml", "placeholderapi:\n  enabled: false\n");
        restart();
        alex = server.join("Alex");
        console("/dpages give Alex ph");
        assertEquals("Alex Alex " + alex.getUniqueId() + " %server_online%", text(bookIn(alex, 1).getPages().get(0)));
    }

    @Test
    void bookFilesTakeTheirIdFromTheFileNameCaseInsensitively() throws Exception {
        // The .yaml extension is accepted, and the id keeps the file name's case ("Flat") while
        // lookups ignore case.
        write("books/Flat.yaml", "title: Flat\nlines: [a, b]");
        console("/dpages reload");
        console("/dpages info FLAT");
        assertTrue(output().contains("ID: Flat"));
        assertEquals("Flat", plugin.getBookManager().getBook("flat").get().getId());
    }

    @Test
    void otherPluginsUseTheInstanceAndItsManagers() {
        assertSame(plugin, DartPages.getInstance());
        BookManager books = DartPages.getInstance().getBookManager();
        // saveBook writes books/api.yml and registers the book, so the lookup "API" finds it, and
        // deleteBook removes the file again.
        assertTrue(books.saveBook(new BookData("api", 3, "Api", "Me", List.of(), List.of(new BookPage(List.of("x"))), null)));
        assertTrue(data("books/api.yml").isFile());
        ItemStack item = books.getRenderer().render(books.getBook("API").get(), null);
        assertEquals(Optional.of("api"), ItemUtil.getDartPagesBookId(item));
        // A written book that the plug-in did not render carries no id.
        assertEquals(Optional.empty(), ItemUtil.getDartPagesBookId(new ItemStack(Material.WRITTEN_BOOK)));
        assertTrue(books.deleteBook("api"));
        assertFalse(data("books/api.yml").exists());
    }
}
