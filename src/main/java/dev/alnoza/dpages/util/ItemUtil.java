package dev.alnoza.dpages.util;

import java.util.Map;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility methods for inspecting and manipulating {@link ItemStack} objects
 * with DartPages-specific PersistentDataContainer metadata.
 *
 * <p>Uses PersistentDataContainer (PDC) for tagging of DartPages books
 * ({@code book_id} key in the plugin's namespace).</p>
 */
public final class ItemUtil {

    private ItemUtil() {}

    /**
     * These stay null until init runs. The PDC methods then leave items untouched or return empty.
     */
    private static NamespacedKey BOOK_ID_KEY;
    private static NamespacedKey VERSION_KEY;

    /**
     * Must be called once to initialize the namespace keys after the
     * plugin instance is available.
     *
     * @param plugin the plugin instance
     */
    public static void init(@NotNull Plugin plugin) {
        // The keys are namespaced by the plugin, so "book_id" cannot clash with another plugin's
        // key of the same name.
        BOOK_ID_KEY = new NamespacedKey(plugin, "book_id");
        VERSION_KEY = new NamespacedKey(plugin, "version");
    }

    // -------------------------------------------------------------------------
    // Item Type Checks
    // -------------------------------------------------------------------------

    /**
     * Checks if the player is holding a {@link Material#WRITABLE_BOOK} in
     * either hand.
     *
     * @param player the player to check
     * @return {@code true} if a writable book is in main or off hand
     */
    public static boolean isHoldingWritableBook(@Nullable Player player) {
        if (player == null) return false;
        return isWritableBook(player.getInventory().getItemInMainHand())
            || isWritableBook(player.getInventory().getItemInOffHand());
    }

    /**
     * Returns the {@link EquipmentSlot} of whichever hand holds a {@link Material#WRITABLE_BOOK}.
     * The main hand is checked first.
     *
     * @param player the player to inspect
     * @return the equipment slot holding the writable book, or {@code null} if none
     */
    @Nullable
    public static EquipmentSlot getWritableBookSlot(@Nullable Player player) {
        if (player == null) return null;
        // Main hand first: if both hands hold a writable book, HAND is returned.
        if (isWritableBook(player.getInventory().getItemInMainHand())) {
            return EquipmentSlot.HAND;
        }
        if (isWritableBook(player.getInventory().getItemInOffHand())) {
            return EquipmentSlot.OFF_HAND;
        }
        return null;
    }

    /**
     * Tests whether the given {@link ItemStack} is a {@link Material#WRITABLE_BOOK}.
     *
     * @param item the item to test
     * @return {@code true} if the material matches
     */
    public static boolean isWritableBook(@Nullable ItemStack item) {
        if (item == null) return false;
        // Only WRITABLE_BOOK counts. WRITTEN_BOOK and other book types return false.
        return item.getType() == Material.WRITABLE_BOOK;
    }

    // -------------------------------------------------------------------------
    // PersistentDataContainer Operations
    // -------------------------------------------------------------------------

    /**
     * Stamps a PDC entry on the given {@link ItemStack} identifying it as a
     * DartPages book created from the specified book ID and version.
     *
     * @param item     the item to tag (must have editable ItemMeta)
     * @param bookId   the DartPages book ID this book was built from
     * @param version  the version integer at time of rendering
     */
    public static void tagBookItem(@NotNull ItemStack item,
                                    @NotNull String bookId,
                                    int version) {
        ItemMeta meta = item.getItemMeta();
        // With no meta or before init, the item is left unchanged.
        if (meta == null || BOOK_ID_KEY == null) return;

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(BOOK_ID_KEY, PersistentDataType.STRING, bookId);
        pdc.set(VERSION_KEY, PersistentDataType.INTEGER, version);

        // Bukkit's getItemMeta returns a copy, so the tags apply only once the meta is set back.
        item.setItemMeta(meta);
    }

    /**
     * Retrieves the DartPages book ID stored in a PDC entry on the given item.
     *
     * @param item the item to inspect
     * @return an {@link Optional} containing the book ID if tagged, else empty
     */
    @NotNull
    public static Optional<String> getDartPagesBookId(@Nullable ItemStack item) {
        // hasItemMeta is checked first, so a plain item without meta returns empty straight away.
        if (item == null || !item.hasItemMeta() || BOOK_ID_KEY == null) {
            return Optional.empty();
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return Optional.empty();

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // A value under this key with a type other than STRING counts as untagged.
        if (pdc.has(BOOK_ID_KEY, PersistentDataType.STRING)) {
            return Optional.ofNullable(pdc.get(BOOK_ID_KEY, PersistentDataType.STRING));
        }
        return Optional.empty();
    }

    // -------------------------------------------------------------------------
    // Inventory Helpers
    // -------------------------------------------------------------------------

    /**
     * Gives an item to the player, dropping it at their location if
     * their inventory is full and the config flag allows it.
     *
     * @param player       the target player
     * @param item         the item to give
     * @param dropIfFull   whether to drop the item if inventory is full
     * @return {@code true} if the item was added to inventory (not dropped)
     */
    public static boolean giveOrDrop(@NotNull Player player,
                                      @NotNull ItemStack item,
                                      boolean dropIfFull) {
        // addItem returns the stacks that did not fit. An empty map means everything was added.
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(item);
        if (!leftover.isEmpty()) {
            if (dropIfFull) {
                Location loc = player.getLocation();
                for (ItemStack drop : leftover.values()) {
                    // Leftovers are skipped if the location has no world.
                    if (loc.getWorld() != null) {
                        loc.getWorld().dropItemNaturally(loc, drop);
                    }
                }
            }
            // Returns false whenever anything was left over, whether it was dropped or not given
            // at all.
            return false;
        }
        return true;
    }
}
