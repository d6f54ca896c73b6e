/*
 * Builds the shop catalog that callers read through entries and find. A fixed list of vanilla item
 * offers is filled into a static list once, under a synchronized flag. The enchanted-book offers
 * are generated again on every entries call from the enchantment registry of the RegistryAccess
 * passed in. Each book gets a price and a purchase cap derived from its name or weight and its
 * level. Callers receive an unmodifiable merged list. find scans that same freshly built list by
 * id.
 */
package fensaren.shop;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

public final class ShopRegistry {
    public enum Category {
        RESOURCES,
        ORES,
        BLOCKS,
        ENCHANTMENTS,
        MISC
    }

    /**
     * One purchasable offer. Products come from a supplier, so each createProduct call can build
     * its own stack.
     */
    public record Entry(
            String id,
            Category category,
            long unitPrice,
            int maxQuantity,
            String nameKey,
            String descriptionKey,
            Supplier<ItemStack> product) {
        /**
         * Rejects a null or blank id, any null reference, and a price or quantity cap of zero or
         * below. A bad catalog line therefore fails with an exception while the list is being
         * built, not at purchase time.
         */
        public Entry {
            if (id == null || id.isBlank()
                    || category == null
                    || unitPrice <= 0L
                    || maxQuantity <= 0
                    || nameKey == null
                    || descriptionKey == null
                    || product == null) {
                throw new IllegalArgumentException("shop entries require positive prices and valid products");
            }
        }

        public ItemStack createProduct() {
            ItemStack result = product.get();
            // A supplier that returns null yields an empty stack, so callers only need to handle
            // ItemStack.EMPTY.
            return result == null ? ItemStack.EMPTY : result;
        }
    }

    /**
     * Holds only the fixed item offers. Book offers are never stored here and are appended to a
     * copy in entries.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static boolean initialized;

    private ShopRegistry() {}

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        // The flag is set before any entry is added, so later calls return at once and each item
        // is registered only one time.
        initialized = true;
        addItem("stick", Category.RESOURCES, 1L, 64, Items.STICK);
        addItem("string", Category.RESOURCES, 3L, 64, Items.STRING);
        addItem("leather", Category.RESOURCES, 9L, 64, Items.LEATHER);
        addItem("feather", Category.RESOURCES, 3L, 64, Items.FEATHER);
        addItem("bone", Category.RESOURCES, 4L, 64, Items.BONE);
        addItem("paper", Category.RESOURCES, 3L, 64, Items.PAPER);
        addItem("book", Category.RESOURCES, 12L, 64, Items.BOOK);
        addItem("slime_ball", Category.RESOURCES, 14L, 32, Items.SLIME_BALL);
        addItem("honeycomb", Category.RESOURCES, 8L, 64, Items.HONEYCOMB);
        addItem("rabbit_hide", Category.RESOURCES, 7L, 64, Items.RABBIT_HIDE);
        addItem("ink_sac", Category.RESOURCES, 5L, 64, Items.INK_SAC);
        addItem("glow_ink_sac", Category.RESOURCES, 16L, 32, Items.GLOW_INK_SAC);
        addItem("egg", Category.RESOURCES, 2L, 64, Items.EGG);
        addItem("wheat", Category.RESOURCES, 3L, 64, Items.WHEAT);
        addItem("sugar", Category.RESOURCES, 3L, 64, Items.SUGAR);
        addItem("bread", Category.RESOURCES, 5L, 64, Items.BREAD);
        addItem("cooked_beef", Category.RESOURCES, 8L, 64, Items.COOKED_BEEF);
        addItem("golden_carrot", Category.RESOURCES, 22L, 32, Items.GOLDEN_CARROT);
        addItem("torch", Category.RESOURCES, 2L, 64, Items.TORCH);
        addItem("lantern", Category.RESOURCES, 14L, 32, Items.LANTERN);
        addItem("bucket", Category.RESOURCES, 12L, 16, Items.BUCKET);
        addItem("water_bucket", Category.RESOURCES, 28L, 8, Items.WATER_BUCKET);
        addItem("name_tag", Category.RESOURCES, 180L, 8, Items.NAME_TAG);
        addItem("nautilus_shell", Category.RESOURCES, 90L, 8, Items.NAUTILUS_SHELL);

        addItem("coal", Category.ORES, 3L, 64, Items.COAL);
        addItem("raw_iron", Category.ORES, 6L, 64, Items.RAW_IRON);
        addItem("iron_ingot", Category.ORES, 10L, 64, Items.IRON_INGOT);
        addItem("raw_copper", Category.ORES, 4L, 64, Items.RAW_COPPER);
        addItem("copper_ingot", Category.ORES, 7L, 64, Items.COPPER_INGOT);
        addItem("raw_gold", Category.ORES, 12L, 64, Items.RAW_GOLD);
        addItem("gold_ingot", Category.ORES, 20L, 64, Items.GOLD_INGOT);
        addItem("iron_nugget", Category.ORES, 2L, 64, Items.IRON_NUGGET);
        addItem("gold_nugget", Category.ORES, 3L, 64, Items.GOLD_NUGGET);
        addItem("lapis_lazuli", Category.ORES, 24L, 64, Items.LAPIS_LAZULI);
        addItem("redstone", Category.ORES, 16L, 64, Items.REDSTONE);
        addItem("amethyst_shard", Category.ORES, 24L, 64, Items.AMETHYST_SHARD);
        addItem("quartz", Category.ORES, 20L, 64, Items.QUARTZ);
        addItem("diamond", Category.ORES, 115L, 16, Items.DIAMOND);
        addItem("emerald", Category.ORES, 140L, 16, Items.EMERALD);
        addItem("netherite_scrap", Category.ORES, 380L, 8, Items.NETHERITE_SCRAP);
        addItem("netherite_ingot", Category.ORES, 1_600L, 2, Items.NETHERITE_INGOT);
        addItem("ancient_debris", Category.ORES, 720L, 4, Items.ANCIENT_DEBRIS);
        addItem("copper_ore", Category.ORES, 9L, 64, Items.COPPER_ORE);
        addItem("iron_ore", Category.ORES, 16L, 64, Items.IRON_ORE);
        addItem("gold_ore", Category.ORES, 26L, 64, Items.GOLD_ORE);
        addItem("diamond_ore", Category.ORES, 360L, 8, Items.DIAMOND_ORE);
        addItem("emerald_ore", Category.ORES, 420L, 8, Items.EMERALD_ORE);

        addItem("cobblestone", Category.BLOCKS, 2L, 64, Items.COBBLESTONE);
        addItem("stone", Category.BLOCKS, 3L, 64, Items.STONE);
        addItem("dirt", Category.BLOCKS, 1L, 64, Items.DIRT);
        addItem("sand", Category.BLOCKS, 2L, 64, Items.SAND);
        addItem("gravel", Category.BLOCKS, 2L, 64, Items.GRAVEL);
        addItem("oak_planks", Category.BLOCKS, 2L, 64, Items.OAK_PLANKS);
        addItem("spruce_planks", Category.BLOCKS, 2L, 64, Items.SPRUCE_PLANKS);
        addItem("birch_planks", Category.BLOCKS, 2L, 64, Items.BIRCH_PLANKS);
        addItem("oak_log", Category.BLOCKS, 5L, 64, Items.OAK_LOG);
        addItem("glass", Category.BLOCKS, 4L, 64, Items.GLASS);
        addItem("bricks", Category.BLOCKS, 9L, 64, Items.BRICKS);
        addItem("stone_bricks", Category.BLOCKS, 5L, 64, Items.STONE_BRICKS);
        addItem("deepslate_bricks", Category.BLOCKS, 7L, 64, Items.DEEPSLATE_BRICKS);
        addItem("obsidian", Category.BLOCKS, 30L, 64, Items.OBSIDIAN);
        addItem("bookshelf", Category.BLOCKS, 30L, 64, Items.BOOKSHELF);
        addItem("chest", Category.BLOCKS, 12L, 32, Items.CHEST);
        addItem("barrel", Category.BLOCKS, 18L, 32, Items.BARREL);
        addItem("crafting_table", Category.BLOCKS, 8L, 16, Items.CRAFTING_TABLE);
        addItem("furnace", Category.BLOCKS, 12L, 16, Items.FURNACE);
        addItem("anvil", Category.BLOCKS, 260L, 2, Items.ANVIL);
        addItem("white_wool", Category.BLOCKS, 6L, 64, Items.WHITE_WOOL);
        addItem("white_concrete", Category.BLOCKS, 7L, 64, Items.WHITE_CONCRETE);
        addItem("sea_lantern", Category.BLOCKS, 36L, 32, Items.SEA_LANTERN);
        addItem("glowstone", Category.BLOCKS, 14L, 64, Items.GLOWSTONE);
        addItem("campfire", Category.BLOCKS, 16L, 16, Items.CAMPFIRE);

        addItem("zombie_head", Category.MISC, 220L, 2, Items.ZOMBIE_HEAD);
        addItem("skeleton_skull", Category.MISC, 240L, 2, Items.SKELETON_SKULL);
        addItem("creeper_head", Category.MISC, 300L, 2, Items.CREEPER_HEAD);
        addItem("player_head", Category.MISC, 600L, 1, Items.PLAYER_HEAD);
        addItem("wither_skeleton_skull", Category.MISC, 950L, 1, Items.WITHER_SKELETON_SKULL);
        addItem("ender_pearl", Category.MISC, 42L, 16, Items.ENDER_PEARL);
        addItem("ender_eye", Category.MISC, 95L, 16, Items.ENDER_EYE);
        addItem("experience_bottle", Category.MISC, 28L, 64, Items.EXPERIENCE_BOTTLE);
        addItem("firework_rocket", Category.MISC, 8L, 64, Items.FIREWORK_ROCKET);
        addItem("spyglass", Category.MISC, 64L, 4, Items.SPYGLASS);
        addItem("saddle", Category.MISC, 150L, 4, Items.SADDLE);
        addItem("elytra", Category.MISC, 1_800L, 1, Items.ELYTRA);
        addItem("totem_of_undying", Category.MISC, 850L, 1, Items.TOTEM_OF_UNDYING);
        addItem("heart_of_the_sea", Category.MISC, 520L, 2, Items.HEART_OF_THE_SEA);
        addItem("trident", Category.MISC, 1_450L, 1, Items.TRIDENT);
    }

    private static void addItem(
            String id,
            Category category,
            long price,
            int maxQuantity,
            Item item) {
        // The display name key is the item's own description id, while all plain items share one
        // description key. The supplier creates a new stack with a count of one on every call.
        ENTRIES.add(new Entry(id, category, price, maxQuantity, item.getDescriptionId(),
                "screen.reelbound-glf253ba.shop_stock_description", () -> new ItemStack(item)));
    }

    private static void addAllVanillaEnchantmentBooks(
            List<Entry> target,
            Registry<Enchantment> enchantments) {
        // Only enchantments in the minecraft namespace are offered, sorted by identifier, so the
        // book order stays the same from call to call whatever the registry order.
        enchantments.entrySet().stream()
                .filter(entry -> entry.getKey().identifier().getNamespace().equals("minecraft"))
                .sorted((first, second) -> first.getKey().identifier().compareTo(
                        second.getKey().identifier()))
                .forEach(entry -> {
                    // The registry holder is what the book lambda needs to build an
                    // EnchantmentInstance; an entry without one is skipped.
                    Optional<Holder.Reference<Enchantment>> holder = enchantments.get(entry.getKey());
                    if (holder.isEmpty()) {
                        return;
                    }
                    Enchantment enchantment = entry.getValue();
                    String path = entry.getKey().identifier().getPath();
                    long basePrice = enchantmentBasePrice(path, enchantment.getWeight());
                    // Every enchantment yields at least one level, even if its reported max level
                    // is below 1.
                    for (int level = 1; level <= Math.max(1, enchantment.getMaxLevel()); level++) {
                        final int bookLevel = level;
                        // Each level above the first adds 55% of the base price. A default-priced
                        // book at 320 costs 320, 496 and 672 for levels 1 to 3. wind_burst at
                        // level 3 costs 3900 × 2.1 = 8190.
                        long levelPrice = Math.max(1L,
                                Math.round(basePrice * (1.0 + 0.55 * (level - 1))));
                        String id = "book_" + path + "_" + level;
                        Holder.Reference<Enchantment> bookEnchantment = holder.get();
                        // Offers priced at 5000 or more are capped at one per purchase, others at
                        // eight. Mending at 7600 therefore gets a cap of 1. Ids follow
                        // book_<path>_<level>, such as book_mending_1.
                        target.add(new Entry(id, Category.ENCHANTMENTS, levelPrice,
                                levelPrice >= 5_000L ? 1 : 8,
                                "enchantment.minecraft." + path,
                                "screen.reelbound-glf253ba.shop_enchanted_book",
                                () -> EnchantmentHelper.createBook(new EnchantmentInstance(
                                        bookEnchantment, bookLevel))));
                    }
                });
    }

    /**
     * Named enchantments get fixed base prices. Every other enchantment is priced by its weight,
     * so weight 1 gives 1800, weight 5 gives 520, and any weight not listed, such as 10, gives
     * 320.
     */
    private static long enchantmentBasePrice(String path, int weight) {
        if (path.equals("mending")) {
            return 7_600L;
        }
        if (path.equals("wind_burst")) {
            return 3_900L;
        }
        if (path.equals("swift_sneak")) {
            return 2_600L;
        }
        if (path.equals("soul_speed")) {
            return 2_100L;
        }
        if (path.equals("density") || path.equals("breach")) {
            return 1_900L;
        }
        if (path.equals("vanishing_curse") || path.equals("binding_curse")) {
            return 140L;
        }
        return switch (weight) {
            case 1 -> 1_800L;
            case 2 -> 1_100L;
            case 3, 4 -> 720L;
            case 5, 6 -> 520L;
            default -> 320L;
        };
    }

    /**
     * Rebuilds the book offers on every call from the given registry access. lookupOrThrow throws
     * if that access has no enchantment registry. The result is an unmodifiable copy, so callers
     * cannot alter the shared list.
     */
    public static List<Entry> entries(RegistryAccess registryAccess) {
        initialize();
        List<Entry> entries = new ArrayList<>(ENTRIES);
        addAllVanillaEnchantmentBooks(entries, registryAccess.lookupOrThrow(Registries.ENCHANTMENT));
        return List.copyOf(entries);
    }

    /**
     * Builds the whole catalog, books included, and returns the first entry whose id matches
     * exactly, or empty when there is none.
     */
    public static Optional<Entry> find(String id, RegistryAccess registryAccess) {
        initialize();
        return entries(registryAccess).stream().filter(entry -> entry.id().equals(id)).findFirst();
    }
}
