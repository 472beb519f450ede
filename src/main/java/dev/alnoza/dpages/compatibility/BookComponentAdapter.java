package dev.alnoza.dpages.compatibility;

import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.inventory.meta.BookMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adapter interface for writing {@link BaseComponent} elements into Bukkit {@link BookMeta} objects.
 * Separates version-sensitive Spigot API calls from the core text-parsing logic.
 */
public interface BookComponentAdapter {

    /**
     * Creates a chat components array from legacy string text.
     *
     * @param text text to parse
     * @return chat components array
     */
    @NotNull
    BaseComponent[] createText(@NotNull String text);

    /**
     * Creates an interactive link component with a custom visible label and custom hover text.
     *
     * @param label visible text
     * @param url clickable target URL
     * @param hoverText custom hover text (can be null)
     * @return hover + click event wrapped component
     */
    @NotNull
    BaseComponent createUrlComponent(@NotNull String label, @NotNull String url, @Nullable String hoverText);

    /**
     * Creates an interactive command component with a custom visible label and hover text.
     *
     * @param label visible text
     * @param command command to execute (e.g. `/spawn`)
     * @param hoverText custom hover text (can be null)
     * @return hover + click event wrapped component
     */
    @NotNull
    BaseComponent createCommandComponent(@NotNull String label, @NotNull String command, @Nullable String hoverText);

    /**
     * Writes resolved page components lines into Bukkit's {@link BookMeta}.
     *
     * @param meta bukkit book meta
     * @param pages parsed components
     */
    void applyPagesToBookMeta(@NotNull BookMeta meta, @NotNull List<BaseComponent[]> pages);
}
