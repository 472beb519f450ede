/*
 * Unit checks of the static ColorUtil and FileUtil helpers, run without a server.
 */
package dev.alnoza.dpages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alnoza.dpages.util.ColorUtil;
import dev.alnoza.dpages.util.FileUtil;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void colorizeTranslatesHexForms() {
        // Both &#RRGGBB and <#rrggbb> become §x followed by each digit with a § in front, keeping
        // the digits' case, and &l becomes §l.
        assertEquals("§x§F§F§8§8§0§0a§x§0§0§f§f§0§0b§lc", ColorUtil.colorize("&#FF8800a<#00ff00>b&lc"));
        assertEquals("abc", ColorUtil.stripColor("&#FF8800a<#00ff00>b&lc"));
    }

    @Test
    void lastColorsKeepTheColourAndItsLaterFormats() {
        // A colour clears the formats before it: &l is dropped by &c, while &o after it is kept.
        assertEquals("§c§o", ColorUtil.getLastColors("&lbold &cred &oitalic"));
        // Link markup does not count; the hex colour and the &n that follows it remain.
        assertEquals("§x§F§F§8§8§0§0§n", ColorUtil.getLastColors("&a[x](/y) &#FF8800&nz"));
        // &r clears the colour, so nothing remains.
        assertEquals("", ColorUtil.getLastColors("&aGreen &rplain"));
    }

    @Test
    void idsAllowOnlySafeCharacters() {
        assertTrue(FileUtil.isValidId("my-Book_2"));
        // Rejected cases: empty, whitespace, dot, slash, backslash, path climbing and a non-ASCII
        // letter.
        for (String bad : new String[]{"", " ", "a b", "a.b", "../x", "a/b", "a\\b", "é"}) {
            assertFalse(FileUtil.isValidId(bad), bad);
        }
    }

    @Test
    void stripExtensionRemovesOnlyLowercaseYamlEndings() {
        assertEquals("a", FileUtil.stripExtension("a.yml"));
        assertEquals("a", FileUtil.stripExtension("a.yaml"));
        // Only lowercase .yml and .yaml endings are removed.
        assertEquals("a.YML", FileUtil.stripExtension("a.YML"));
        assertEquals("a.txt", FileUtil.stripExtension("a.txt"));
    }
}
