/*
 * Renders BookData directly through the manager's renderer and compares the plain text of each
 * page. The tests check how logical pages are split into book pages under the line, character and
 * page limits read from config.yml, and how the title and author are cleaned.
 */
package dev.alnoza.dpages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.alnoza.dpages.book.BookData;
import dev.alnoza.dpages.book.BookPage;

import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.Test;

class BookRendererTest extends ServerTestBase {

    /**
     * Builds a book with id "t" and no lore, one BookPage for each inner list, and renders it with
     * null as the second argument.
     */
    private BookMeta render(String title, String author, List<List<String>> pages) {
        BookData book = new BookData("t", 1, title, author, List.of(), pages.stream().map(BookPage::new).toList(), null);
        return (BookMeta) plugin.getBookManager().getRenderer().render(book, null).getItemMeta();
    }

    private static List<String> plainPages(BookMeta meta) {
        return meta.getPages().stream().map(BaseComponent::toPlainText).toList();
    }

    @Test
    void pagesHoldFourteenLinesAndNeverMixLogicalPages() {
        List<String> pages = plainPages(render("T", "A", List.of(Collections.nCopies(15, "x"), List.of("y"))));
        // Fifteen lines give a full page of 14 and a second page holding the 15th; "y" starts its
        // own page instead of filling that second page.
        assertEquals(List.of(String.join("\n", Collections.nCopies(14, "x")), "x", "y"), pages);
        // A page with no lines still renders as one empty page.
        assertEquals(List.of(""), plainPages(render("T", "A", List.of(List.of()))));
    }

    @Test
    void characterLimitMovesLinesOnAndAnOverlongLineStandsAlone() {
        config("book.max-page-characters", 20);
        String thirty = "x".repeat(30);
        String twenty = "y".repeat(20);
        String eighty = "z".repeat(80);
        List<String> pages = plainPages(render("T", "A", List.of(List.of(thirty, "&a" + twenty, eighty, "w"))));
        // With a limit of 20, the 30- and 20-character lines share the first page, the
        // 80-character line gets a page of its own, and "w" follows on a new page; the &a code
        // does not appear in the plain text.
        assertEquals(List.of(thirty + "\n" + twenty, eighty, "w"), pages);
    }

    @Test
    void pagesPastMaxPagesAreDropped() {
        config("book.max-pages", 2);
        // With max-pages 2, the third logical page is not rendered.
        assertEquals(List.of("a", "b"), plainPages(render("T", "A", List.of(List.of("a"), List.of("b"), List.of("c")))));
    }

    @Test
    void titleIsCutAt32AndAuthorIsPlainOrTheDefault() {
        config("book.default-author", "&cServer");
        BookMeta meta = render("&a" + "t".repeat(40), "", List.of(List.of("a")));
        // A 42-character title ("&a" plus 40 t) comes out as §a plus 30 t, so the colour code
        // counts toward the 32-character cut.
        assertEquals("§a" + "t".repeat(30), meta.getTitle());
        // An empty author falls back to book.default-author with its colour codes removed.
        assertEquals("Server", meta.getAuthor());
        // A hex colour in the author is removed as well.
        assertEquals("Bob", render("T", "&#FF0000Bob", List.of(List.of("a"))).getAuthor());
    }
}
