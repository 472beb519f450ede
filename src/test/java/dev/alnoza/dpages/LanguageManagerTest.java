/*
 * Checks how LanguageManager picks a language file through the language setting and resolves keys:
 * first from the chosen file, then from English, then as a missing marker. It also checks the
 * prefix that getMessage adds and how list messages are filled and coloured. Each setting change
 * goes through config(), which reloads the plug-in.
 */
package dev.alnoza.dpages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alnoza.dpages.language.LanguageManager;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class LanguageManagerTest extends ServerTestBase {

    @Test
    void keysComeFromTheChosenFileThenEnglishThenTheMissingMarker() throws Exception {
        write("languages/ru_RU.yml", "command:\n  list:\n    empty: пусто\n");
        config("language", "ru_RU");
        LanguageManager lang = plugin.getLanguageManager();
        // getMessage adds the coloured prefix and translates the & codes.
        assertEquals("§8[§6DartPages§8] §rпусто", lang.getMessage("command.list.empty"));
        // A key missing from ru_RU.yml comes from en_US.
        assertEquals("&cOnly players can use this command.", lang.getRaw("command.player-only"));
        // A key found in neither file gives this marker.
        assertEquals("<missing: command.nope>", lang.getRaw("command.nope"));
        // The chosen file on disk is left exactly as written; no fallback keys are added to it.
        assertEquals("command:\n  list:\n    empty: пусто\n", Files.readString(data("languages/ru_RU.yml").toPath()));
    }

    @Test
    void anUnknownLanguageWarnsAndUsesEnglish() {
        config("language", "xx_XX");
        assertTrue(output().contains("[WARNING] [DartPages] Language file xx_XX.yml not found! Defaulting to en_US."));
        assertEquals("&cOnly players can use this command.", plugin.getLanguageManager().getRaw("command.player-only"));
    }

    @Test
    void listsAreColouredAndFilledAndOtherKeysGiveOneLine() {
        LanguageManager lang = plugin.getLanguageManager();
        // Placeholders are passed as alternating name and value arguments, and numbers become
        // text. Every line is coloured, and only the first line gets the prefix.
        assertEquals(List.of("§8[§6DartPages§8] §aBook §eb §asaved.", "§7Pages: §e2§7, lines: §e3", "§7File: §ef"),
                lang.getListFormatted("chat.book-created", "%id%", "b", "%pages%", 2, "%lines%", 3, "%file%", "f"));
        // A key that is not a list gives a one-element list equal to getMessage.
        assertEquals(List.of(lang.getMessage("chat.enter-id")), lang.getListFormatted("chat.enter-id"));
    }
}
