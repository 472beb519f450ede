/*
 * Checks that a reload loads every YAML book file in the books folder, whatever layout it uses,
 * and that one file that cannot be parsed leaves the others loaded. The test writes the files
 * through ServerTestBase, runs /dpages reload on the console, then reads the loaded pages back
 * from the manager.
 */
package dev.alnoza.dpages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alnoza.dpages.book.BookManager;
import dev.alnoza.dpages.book.BookPage;

import java.util.List;

import org.junit.jupiter.api.Test;

class BookManagerTest extends ServerTestBase {

    /**
     * Maps the loaded book with this id to a plain list of each page's raw lines; get() fails the
     * test if the id was not loaded.
     */
    private List<List<String>> pages(String id) {
        return plugin.getBookManager().getBook(id).get().getPages().stream().map(BookPage::getLines).toList();
    }

    @Test
    void everyBookFileFormLoadsAndABadFileDoesNotStopTheOthers() throws Exception {
        // Expected result: the null line (~) is dropped, the number 2 is kept as the text "2", and
        // the entry with a title but no lines gives no page.
        write("books/paged.yml", "id: Paged\npages:\n  - lines: [a, 2, ~]\n  - title: no lines\n  - lines: [b]\n");
        // An empty pages list falls back to the top-level lines key, which gives one page.
        write("books/flat.yml", "pages: []\nlines: [x, y]\n");
        write("books/empty.yml", "title: Nothing\n");
        write("books/broken.yml", "pages: [unclosed\n");
        write("books/notes.txt", "lines: [n]\n");
        console("/dpages reload");
        BookManager books = plugin.getBookManager();
        assertEquals(List.of(List.of("a", "2"), List.of("b")), pages("paged"));
        assertEquals(List.of(List.of("x", "y")), pages("flat"));
        // A file with no lines gets a single placeholder page.
        assertEquals(List.of(List.of("&7Empty Book")), pages("empty"));
        // The unparsable file still registers under its file name, with the same placeholder page,
        // after the YAML loader prints its warning.
        assertEquals(List.of(List.of("&7Empty Book")), pages("broken"));
        assertTrue(output().contains("[WARNING] [YamlConfiguration] Cannot load"));
        // Five books: the four .yml files plus example_book.yml written on enable; notes.txt is
        // not loaded.
        assertEquals(5, books.getAllBooks().size());
    }
}
