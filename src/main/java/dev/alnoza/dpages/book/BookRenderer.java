package dev.alnoza.dpages.book;

import dev.alnoza.dpages.compatibility.BookComponentAdapter;
import dev.alnoza.dpages.placeholder.PlaceholderManager;
import dev.alnoza.dpages.util.ColorUtil;
import dev.alnoza.dpages.util.ItemUtil;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Oversees the translation of Book containers into written book ItemStacks.
 */
public final class BookRenderer {

    private final BookComponentAdapter adapter;
    private final PlaceholderManager placeholderManager;
    private final BookParser parser;
    private final int maxPages;
    private final int maxPageCharacters;
    private final String defaultAuthor;

    /**
     * Initializes renderer context elements.
     *
     * @param adapter            Version-aware converter element.
     * @param placeholderManager Evaluation hooks engine.
     * @param parser             Line parser.
     * @param config             Core parameters configuration settings.
     */
    public BookRenderer(@NotNull BookComponentAdapter adapter,
                        @NotNull PlaceholderManager placeholderManager,
                        @NotNull BookParser parser,
                        @NotNull FileConfiguration config) {
        this.adapter = adapter;
        this.placeholderManager = placeholderManager;
        this.parser = parser;
        // Lower bounds: max-pages of 0 becomes 1, and max-page-characters of 20 becomes 50.
        this.maxPages = Math.max(1, config.getInt("book.max-pages", 50));
        this.maxPageCharacters = Math.max(50, config.getInt("book.max-page-characters", 256));
        this.defaultAuthor = config.getString("book.default-author", "DartPages");
    }

    /**
     * Renders a book data model into a written book ItemStack for a player.
     * Long logical pages are split across multiple physical pages.
     *
     * @param bookData Source data container.
     * @param player   Target recipient player for evaluation.
     * @return The rendered written book item profile.
     */
    @NotNull
    public ItemStack render(@NotNull BookData bookData, @Nullable Player player) {
        ItemStack item = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta meta = (BookMeta) item.getItemMeta();
        if (meta == null) return item;

        // 1. Process Identity Strings
        String rawTitle = placeholderManager.setPlaceholders(player, bookData.getTitle());
        String coloredTitle = ColorUtil.colorize(rawTitle);
        
        // Minecraft titles cannot exceed 32 characters
        if (coloredTitle.length() > 32) {
            // The cut counts colour codes too, so a coloured title shows fewer than 32 visible
            // characters. A section sign left last would start a code that is cut off, so it goes
            // too.
            coloredTitle = coloredTitle.substring(0, coloredTitle.charAt(31) == '§' ? 31 : 32);
        }
        meta.setTitle(coloredTitle);

        // BookData has already replaced a null author, so the configured default applies only to
        // an explicitly empty author.
        String rawAuthor = bookData.getAuthor().isEmpty() ? defaultAuthor : bookData.getAuthor();
        String resolvedAuthor = placeholderManager.setPlaceholders(player, rawAuthor);
        meta.setAuthor(ColorUtil.stripColor(resolvedAuthor)); // Authors are set without formatting

        // 2. Configure Item Lore
        if (!bookData.getLore().isEmpty()) {
            List<String> resolvedLore = new ArrayList<>();
            for (String loreLine : bookData.getLore()) {
                String lineWithPlaceholders = placeholderManager.setPlaceholders(player, loreLine);
                resolvedLore.add(ColorUtil.colorize(lineWithPlaceholders));
            }
            meta.setLore(resolvedLore);
        }

        // 3. Render pages via physical constrained pagination loops
        List<BaseComponent[]> physicalPages = renderPhysicalPages(bookData, player);
        if (physicalPages.isEmpty()) {
            // Needed when every logical page has zero lines.
            physicalPages.add(new BaseComponent[]{new TextComponent("")});
        }

        // Enforce the configured max page count
        if (physicalPages.size() > maxPages) {
            // Pages beyond the limit are dropped without notice.
            physicalPages = physicalPages.subList(0, maxPages);
        }

        adapter.applyPagesToBookMeta(meta, physicalPages);
        item.setItemMeta(meta);

        // Identify metadata keys inside the product
        ItemUtil.tagBookItem(item, bookData.getId(), bookData.getVersion());
        return item;
    }

    /**
     * Splits logical pages into physical pages limited by line and character counts.
     *
     * @param bookData Target model logic.
     * @param player   Player used for placeholder resolution.
     * @return Paginated component arrays.
     */
    @NotNull
    private List<BaseComponent[]> renderPhysicalPages(@NotNull BookData bookData, @Nullable Player player) {
        // Each logical page starts a new physical page; a physical page never mixes lines from two
        // logical pages.
        List<BaseComponent[]> physicalPages = new ArrayList<>();

        for (BookPage logicalPage : bookData.getPages()) {
            List<BaseComponent> currentPageComponents = new ArrayList<>();
            int currentLineCount = 0;
            int currentCharacterCount = 0;

            for (String rawLine : logicalPage.getLines()) {
                // Resolve any placeholder parameters
                String resolvedLine = placeholderManager.setPlaceholders(player, rawLine);

                // Parse line lexical components
                List<BaseComponent> lineComponents = parser.parseLine(resolvedLine);
                // Counts the resolved text with link markup included. For example, "[Shop](/warp
                // shop)" counts as 18 characters although only "Shop" is shown.
                int lineLength = ColorUtil.stripColor(resolvedLine).length();

                // A new page starts once 14 lines are used, or when the line would overflow the
                // limit. For example, with a limit of 256, 200 used plus a 60-character line gives
                // 260, so the line moves to a new page.
                boolean needsNewPage = false;

                // Standard book bounds: 14 lines per page
                if (currentLineCount >= 14 || currentCharacterCount + lineLength > maxPageCharacters) {
                    needsNewPage = true;
                }

                // A single line longer than the limit is placed alone on a page and never split.
                if (needsNewPage && !currentPageComponents.isEmpty()) {
                    // Flush cached stack into physical page arrays
                    physicalPages.add(currentPageComponents.toArray(new BaseComponent[0]));
                    currentPageComponents = new ArrayList<>();
                    currentLineCount = 0;
                    currentCharacterCount = 0;
                }

                // Separate lines with a line break
                if (!currentPageComponents.isEmpty()) {
                    // Line-break components do not count toward the character total.
                    currentPageComponents.add(new TextComponent("\n"));
                }

                currentPageComponents.addAll(lineComponents);
                currentLineCount++;
                currentCharacterCount += lineLength;
            }

            // Flush the remaining lines of this logical page
            if (!currentPageComponents.isEmpty()) {
                physicalPages.add(currentPageComponents.toArray(new BaseComponent[0]));
            }
        }

        return physicalPages;
    }
}
