/*
 * Parses single "[text](target)" lines with BookParser under small inline YAML configs and checks
 * the click and hover events it attaches. URL targets need an allowed scheme, command targets
 * follow the security.commands mode and lists, hover text comes from templates, and colours carry
 * across links and refused targets.
 */
package dev.alnoza.dpages.book;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.alnoza.dpages.compatibility.SpigotBookComponentAdapter;

import java.io.StringReader;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class BookParserTest {

    /** The link component of "[go](target)" parsed under the given config. */
    private static BaseComponent link(String target, String config) {
        // The config is parsed from the given string, so an empty string leaves every setting at
        // its default.
        BookParser parser = new BookParser(new SpigotBookComponentAdapter(),
                YamlConfiguration.loadConfiguration(new StringReader(config)));
        List<BaseComponent> parts = parser.parseLine("[go](" + target + ")");
        // The link makes up the whole line, so it must be the only component.
        assertEquals(1, parts.size());
        return parts.get(0);
    }

    private static String click(BaseComponent link) {
        ClickEvent click = link.getClickEvent();
        // Gives null when there is no click event, otherwise "ACTION value".
        return click == null ? null : click.getAction() + " " + click.getValue();
    }

    @Test
    void urlLinksNeedAnAllowedScheme() {
        assertEquals("OPEN_URL http://a.org", click(link("http://a.org", "")));
        // The listed scheme is matched ignoring case, and any other scheme gets no click event.
        String httpsOnly = "security: {allowed-url-schemes: [HTTPS]}";
        assertEquals("OPEN_URL https://a.org", click(link("https://a.org", httpsOnly)));
        assertNull(click(link("http://a.org", httpsOnly)));
        // A target with no scheme gets no click event.
        assertNull(click(link("a.org/x", "")));
    }

    @Test
    void commandLinksFollowTheSecurityMode() {
        String denied = "security: {commands: {denied: [/Ban]}}";
        // A target without a leading slash is run as a command with one added.
        assertEquals("RUN_COMMAND /spawn here", click(link("spawn here", denied)));
        // Without a mode, the denied list still applies, and entries match ignoring case and a
        // leading slash.
        assertNull(click(link("/ban Steve", denied)));
        assertNull(click(link("/ban Steve", "security: {commands: {mode: denylist, denied: [ban]}}")));
        String allowlist = "security: {commands: {mode: ALLOWLIST, allowed: [warp]}}";
        // In allowlist mode, only listed commands are run.
        assertEquals("RUN_COMMAND /warp shop", click(link("/warp shop", allowlist)));
        assertNull(click(link("/spawn", allowlist)));
        assertEquals("RUN_COMMAND /spawn", click(link("/spawn", "security: {commands: {mode: ALLOWLIST}}")));
        // With command links disabled, even an otherwise accepted target gets no click event.
        assertNull(click(link("/spawn", "security: {commands: {enabled: false}}")));
    }

    @Test
    void hoverTextsComeFromTheTemplates() {
        BaseComponent command = link("/spawn", "interaction: {hover: {command: 'run %command%'}}");
        // %command% is filled with the command without its leading slash.
        assertEquals("run spawn", ((Text) command.getHoverEvent().getContents().get(0)).getValue());
        BaseComponent url = link("https://a.org", "interaction: {hover: {url: 'open %url%'}}");
        assertEquals("open https://a.org", ((Text) url.getHoverEvent().getContents().get(0)).getValue());
    }

    @Test
    void coloursCarryAcrossLinksAndRefusedTargetsStayText() {
        BookParser parser = new BookParser(new SpigotBookComponentAdapter(), new YamlConfiguration());
        List<BaseComponent> parts = parser.parseLine("&aGreen [&lgo](/spawn) on [x](ftp://a.org) end");
        // Each link starts with §f and then takes on the colour and formats in force before it;
        // its own §l carries into the text that follows. The refused ftp target still becomes its
        // own component, showing only its text.
        assertEquals("§aGreen §f§a§lgo§a§l on §f§a§lx§a§l end", BaseComponent.toLegacyText(parts.toArray(new BaseComponent[0])));
        assertEquals("RUN_COMMAND /spawn", click(parts.get(1)));
        assertNull(click(parts.get(3)));
    }
}
