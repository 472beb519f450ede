package dev.alnoza.dpages.book;

import dev.alnoza.dpages.compatibility.BookComponentAdapter;
import dev.alnoza.dpages.util.ColorUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.configuration.file.FileConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parses book lines with [label](target) links and legacy colors into styled clickable component segments.
 */
public final class BookParser {

    // Link regex pattern: matches [text](target)
    private static final Pattern LINK_PATTERN = Pattern.compile("\\[([^\\]]+)\\]\\(([^\\)]+)\\)");

    private final BookComponentAdapter adapter;
    /**
     * Stored lowercase. An empty config list means http and https.
     */
    private final Set<String> allowedUrlSchemes = new HashSet<>();
    private final boolean commandsEnabled;
    private final String commandSecurityMode; // ALLOW_ALL, ALLOWLIST, DENYLIST
    private final Set<String> allowedCommands = new HashSet<>();
    private final Set<String> deniedCommands = new HashSet<>();
    private final String commandHoverTemplate;
    private final String urlHoverTemplate;

    /**
     * Constructs the standard parsing instance.
     * Configures security enforcement rules.
     *
     * @param adapter Version compatibility encoder.
     * @param config  Standard plugin setting values.
     */
    public BookParser(@NotNull BookComponentAdapter adapter, @NotNull FileConfiguration config) {
        this.adapter = adapter;

        // 1. Configure permitted URL schemes
        List<String> schemes = config.getStringList("security.allowed-url-schemes");
        if (schemes.isEmpty()) {
            allowedUrlSchemes.add("http");
            allowedUrlSchemes.add("https");
        } else {
            for (String s : schemes) {
                allowedUrlSchemes.add(s.toLowerCase(Locale.ROOT));
            }
        }

        // 2. Configure permitted commands handling
        this.commandsEnabled = config.getBoolean("security.commands.enabled", true);
        // Uppercased, so the mode is case-insensitive. Unknown values take the default branch in
        // isCommandAllowed.
        this.commandSecurityMode = config.getString("security.commands.mode", "ALLOW_ALL").toUpperCase(Locale.ROOT);

        // Config entries are normalised the same way as link targets, so "/Warp home" in the
        // config matches a target of "warp".
        for (String cmd : config.getStringList("security.commands.allowed")) {
            allowedCommands.add(cleanCommandName(cmd));
        }
        for (String cmd : config.getStringList("security.commands.denied")) {
            deniedCommands.add(cleanCommandName(cmd));
        }

        // 3. Load hover configurations templates
        this.commandHoverTemplate = config.getString("interaction.hover.command", "&7Click to execute &f/%command%");
        this.urlHoverTemplate = config.getString("interaction.hover.url", "&7Click to open &f%url%");
    }

    /**
     * Trims, drops one leading slash, keeps the first word and lowercases it. For example, "
     * /Spawn now " becomes "spawn".
     */
    private String cleanCommandName(String cmd) {
        String cleaned = cmd.trim();
        if (cleaned.startsWith("/")) {
            cleaned = cleaned.substring(1);
        }
        int spaceIndex = cleaned.indexOf(' ');
        if (spaceIndex != -1) {
            cleaned = cleaned.substring(0, spaceIndex);
        }
        return cleaned.toLowerCase(Locale.ROOT);
    }

    /**
     * Tokenizes a single line string into a sequence of client-renderable BaseComponent elements.
     * Carries active colors across links.
     *
     * @param rawLine String text holding links and templates.
     * @return Sequence list of interactive components.
     */
    @NotNull
    public List<BaseComponent> parseLine(@NotNull String rawLine) {
        List<BaseComponent> components = new ArrayList<>();
        // An empty line still yields one component, so it keeps its place in the page layout.
        if (rawLine.isEmpty()) {
            components.add(new TextComponent(""));
            return components;
        }

        // The label cannot contain ']' and the target ends at the first ')'. For example,
        // "[Shop](/warp shop)" gives the label "Shop" and the target "/warp shop".
        Matcher matcher = LINK_PATTERN.matcher(rawLine);
        int lastIndex = 0;
        // Each segment is built from separate legacy text, so colours would reset at every link
        // unless the last active codes are carried forward.
        String activeColorPrefix = ""; // Stores colors preceding a link

        while (matcher.find()) {
            int matchStart = matcher.start();
            int matchEnd = matcher.end();

            // Plain text segment preceding this regex match
            if (matchStart > lastIndex) {
                String precedingText = rawLine.substring(lastIndex, matchStart);
                // Account for active color context inherited from previous link
                String coloredPreceding = ColorUtil.colorize(activeColorPrefix + precedingText);
                BaseComponent[] textParts = TextComponent.fromLegacyText(coloredPreceding);
                Collections.addAll(components, textParts);
                activeColorPrefix = ColorUtil.getLastColors(coloredPreceding);
            }

            String label = matcher.group(1);
            // Only the target is trimmed; spaces in the label are kept.
            String target = matcher.group(2).trim();

            // Construct matching interactive segment
            BaseComponent interactiveComponent = createInteractiveComponent(label, target, activeColorPrefix);
            components.add(interactiveComponent);

            // Update active color tracking across this match target text
            String coloredLabel = ColorUtil.colorize(activeColorPrefix + label);
            // Taken from the label so colour codes inside a link continue into the text after it.
            activeColorPrefix = ColorUtil.getLastColors(coloredLabel);

            lastIndex = matchEnd;
        }

        // Remaining plain text past the final regex link
        if (lastIndex < rawLine.length()) {
            String trailingText = rawLine.substring(lastIndex);
            String coloredTrailing = ColorUtil.colorize(activeColorPrefix + trailingText);
            BaseComponent[] textParts = TextComponent.fromLegacyText(coloredTrailing);
            Collections.addAll(components, textParts);
        }

        return components;
    }

    /**
     * Generates a clickable component for a link target, rendering disallowed targets as plain text.
     *
     * @param label       Interaction display name.
     * @param target      Interaction URL or execution action strings.
     * @param colorPrefix Inherited color modifiers string.
     * @return Processed component object.
     */
    @NotNull
    private BaseComponent createInteractiveComponent(@NotNull String label, @NotNull String target, @NotNull String colorPrefix) {
        String fullLabel = colorPrefix + label;

        if (isUrl(target)) {
            String scheme = getUrlScheme(target);
            if (scheme == null || !allowedUrlSchemes.contains(scheme)) {
                // Scheme violates security configuration limits. Render as standard text.
                return buildPlainComponent(fullLabel);
            }
            // The hover shows the raw target.
            String hover = urlHoverTemplate.replace("%url%", target);
            return adapter.createUrlComponent(fullLabel, target, hover);
        } else if (commandsEnabled && (target.startsWith("/") || !target.contains("."))) {
            // We treat anything starting with a slash, or something without host dots as a command action.
            String execCmd = target.startsWith("/") ? target.substring(1) : target;
            // A target with no slash and no dot is also treated as a command, so "spawn" runs
            // /spawn. "warp a.b" without a slash stays plain text.
            String baseCmd = cleanCommandName(execCmd);

            // Only the first word is checked; arguments pass through unchecked.
            if (!isCommandAllowed(baseCmd)) {
                return buildPlainComponent(fullLabel);
            }

            String hover = commandHoverTemplate.replace("%command%", execCmd);
            return adapter.createCommandComponent(fullLabel, execCmd, hover);
        }

        // Default behavior if no scheme / protocol matches: display as plain field.
        return buildPlainComponent(fullLabel);
    }

    /**
     * Wraps the parts in one container so that each link yields a single component.
     */
    private BaseComponent buildPlainComponent(String text) {
        BaseComponent[] parts = TextComponent.fromLegacyText(ColorUtil.colorize(text));
        TextComponent container = new TextComponent();
        for (BaseComponent part : parts) {
            container.addExtra(part);
        }
        return container;
    }

    private boolean isUrl(String target) {
        return target.startsWith("http://") || target.startsWith("https://");
    }

    @Nullable
    private String getUrlScheme(String url) {
        try {
            URI uri = URI.create(url);
            return uri.getScheme() != null ? uri.getScheme().toLowerCase(Locale.ROOT) : null;
        } catch (Throwable t) {
            if (url.startsWith("http://")) return "http";
            if (url.startsWith("https://")) return "https";
            return null;
        }
    }

    private boolean isCommandAllowed(String baseCommand) {
        // DENYLIST, ALLOW_ALL and any unknown mode all behave the same. ALLOWLIST with an empty
        // list allows every command.
        switch (commandSecurityMode) {
            case "ALLOWLIST":
                // An empty allowlist permits every command
                return allowedCommands.isEmpty() || allowedCommands.contains(baseCommand);
            case "DENYLIST":
                return !deniedCommands.contains(baseCommand);
            case "ALLOW_ALL":
            default:
                // In ALLOW_ALL mode, we block words in the Denylist if they are configured
                return !deniedCommands.contains(baseCommand);
        }
    }
}
