/*
 * Drives the writing session that /dpages create opens, through the player's chat. It covers the
 * id prompt after EOF, the repeated prompt for an id that already exists, the input.max-lines cap
 * and the idle timeout. Each chat() call returns only the messages the player received during that
 * call.
 */
package dev.alnoza.dpages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ChatSessionTest extends ServerTestBase {

    @Test
    void anInvalidIdIsRefusedAndTheSessionWaitsForAnother() {
        Player steve = admin("Steve");
        // Opens a session, writes one line and finishes with EOF, so the next message is read as
        // the book id.
        chat(steve, "/dpages create", "a", "EOF");
        // The space makes the id invalid; the session stays open, so the following message is read
        // as another id.
        assertEquals("[DartPages] That id is not valid: use only letters, digits, _ and -.", chat(steve, "my book"));
        assertTrue(chat(steve, "my_book").contains("Book my_book saved."));
    }

    @Test
    void anExistingIdAsksAgainUntilOverwriteOrCancel() {
        Player steve = admin("Steve");
        chat(steve, "/dpages create", "a", "EOF", "example_book");
        // Any reply other than the overwrite keyword gives the prompt again.
        assertTrue(chat(steve, "yes").startsWith("[DartPages] A book with id example_book already exists. Type OVERWRITE"));
        assertEquals("[DartPages] Book writing cancelled.", chat(steve, "cancel"));
        // Cancelling leaves the stored example_book with its 7 lines, and the player's book and
        // quill is not replaced.
        assertEquals(7, plugin.getBookManager().getBook("example_book").get().getTotalLogicalLines());
        assertEquals(Material.WRITABLE_BOOK, steve.getInventory().getItemInMainHand().getType());
    }

    @Test
    void maxLinesRefusesMoreLinesButFinishingStillWorks() {
        config("input.max-lines", 2);
        Player steve = admin("Steve");
        chat(steve, "/dpages create", "a", "b");
        // The third line is refused once the cap of 2 is reached, but EOF still moves on to the id
        // prompt.
        assertEquals("[DartPages] The limit of 2 lines is reached. Type EOF to finish.", chat(steve, "c"));
        assertTrue(chat(steve, "EOF").contains("Type an id"));
    }

    @Test
    void anIdleSessionEndsAtTheNextMessage() throws Exception {
        // A timeout of 0 makes the session expire as soon as any time has passed; the sleep makes
        // sure some has. The expiry is only noticed when the next chat message arrives.
        config("input.timeout-seconds", 0);
        Player steve = admin("Steve");
        chat(steve, "/dpages create");
        Thread.sleep(5);
        assertEquals("[DartPages] Your book session timed out.", chat(steve, "CANCEL"));
        // The expired session is removed, so CANCEL is answered with the timeout message instead
        // of the cancel message.
        assertFalse(plugin.getChatInputListener().hasSession(steve.getUniqueId()));
    }
}
