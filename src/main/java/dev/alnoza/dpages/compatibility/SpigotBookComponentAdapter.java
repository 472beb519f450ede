/*
 * Builds BungeeCord chat components for book pages and writes them into book meta. Plain text,
 * link labels and hover text are all colorized and then parsed as legacy-formatted text. The
 * constructor checks once, by reflection, for the content-based Text hover class and caches its
 * String constructor. createHoverEvent tries that cached constructor first and otherwise falls
 * back to the HoverEvent constructor that takes a BaseComponent array. The URL and command
 * builders share the same wrap-then-attach-hover steps.
 */
package dev.alnoza.dpages.compatibility;

import dev.alnoza.dpages.util.ColorUtil;

import java.lang.reflect.Constructor;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.inventory.meta.BookMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Spigot implementation of {@link BookComponentAdapter}, supporting both the content-based
 * and the legacy component-array hover event APIs.
 */
public final class SpigotBookComponentAdapter implements BookComponentAdapter {

    /**
     * True only when both the class lookup and the constructor lookup succeed; otherwise
     * modernHoverTextConstructor stays null.
     */
    private final boolean useModernHoverText;
    private Constructor<?> modernHoverTextConstructor;

    /**
     * Initializes the adapter and determines via reflection whether the environment supports
     * the {@link Text} hover content API.
     */
    public SpigotBookComponentAdapter() {
        boolean modern = false;
        try {
            Class<?> textClass = Class.forName("net.md_5.bungee.api.chat.hover.content.Text");
            modernHoverTextConstructor = textClass.getConstructor(String.class);
            modern = true;
        } catch (Throwable ignored) {
            // Any Throwable, including linkage errors, leaves the adapter on the legacy hover
            // path.
            modern = false;
        }
        this.useModernHoverText = modern;
    }

    @Override
    @NotNull
    public BaseComponent[] createText(@NotNull String text) {
        return TextComponent.fromLegacyText(ColorUtil.colorize(text));
    }

    @Override
    @NotNull
    public BaseComponent createUrlComponent(@NotNull String label, @NotNull String url, @Nullable String hoverText) {
        // Wrapping the parsed pieces as extras of one empty container lets a single click and
        // hover event cover the whole multi-colored label, since extras inherit events from their
        // parent.
        BaseComponent[] components = TextComponent.fromLegacyText(ColorUtil.colorize(label));
        TextComponent container = new TextComponent();
        for (BaseComponent c : components) {
            container.addExtra(c);
        }

        container.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));

        // Add hover text if present
        if (hoverText != null && !hoverText.isEmpty()) {
            // A null result means neither hover constructor worked, so the link keeps only its
            // click event.
            HoverEvent hover = createHoverEvent(hoverText);
            if (hover != null) {
                container.setHoverEvent(hover);
            }
        }
        return container;
    }

    @Override
    @NotNull
    public BaseComponent createCommandComponent(@NotNull String label, @NotNull String command, @Nullable String hoverText) {
        BaseComponent[] components = TextComponent.fromLegacyText(ColorUtil.colorize(label));
        TextComponent container = new TextComponent();
        for (BaseComponent c : components) {
            container.addExtra(c);
        }

        // Command clicks must start with a slash, so "spawn" becomes "/spawn" while "/spawn" is
        // kept unchanged.
        String execCommand = command.startsWith("/") ? command : "/" + command;
        container.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, execCommand));

        if (hoverText != null && !hoverText.isEmpty()) {
            HoverEvent hover = createHoverEvent(hoverText);
            if (hover != null) {
                container.setHoverEvent(hover);
            }
        }
        return container;
    }

    /**
     * Returns null only when both the content-based and the legacy construction fail.
     */
    @Nullable
    private HoverEvent createHoverEvent(@NotNull String hoverText) {
        String colored = ColorUtil.colorize(hoverText);
        
        // 1. Try the content-based API first
        try {
            // An exception from newInstance or the cast falls through to the legacy attempt below.
            if (useModernHoverText && modernHoverTextConstructor != null) {
                Object textObj = modernHoverTextConstructor.newInstance(colored);
                return new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{(Text) textObj});
            }
        } catch (Throwable ignored) {
            // Fall back to the legacy constructor on error
        }

        // 2. Fallback to legacy BaseComponent[] constructor
        try {
            Constructor<HoverEvent> legacyConstructor = HoverEvent.class.getConstructor(HoverEvent.Action.class, BaseComponent[].class);
            return legacyConstructor.newInstance(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(colored));
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public void applyPagesToBookMeta(@NotNull BookMeta meta, @NotNull List<BaseComponent[]> pages) {
        // Each array in the list becomes one page, in list order.
        meta.spigot().setPages(pages);
    }
}
