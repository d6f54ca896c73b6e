// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * The vanilla items the mod and the stand-in name, registered under minecraft:PATH with the
 * game's stack sizes. Items that place a block read "block.minecraft.PATH", as in the game.
 */
public final class Items {
    /**
     * Each entry is a plain Item (the rod a FishingRodItem) with no components, unlike the game:
     * items that read "block." cannot place a block here, and food, durability, rarity and glint
     * are all absent.
     */
    public static final Item AIR = register("air", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item STICK = register("stick", new Item.Properties());
    public static final Item STRING = register("string", new Item.Properties());
    public static final Item LEATHER = register("leather", new Item.Properties());
    public static final Item FEATHER = register("feather", new Item.Properties());
    public static final Item BONE = register("bone", new Item.Properties());
    public static final Item PAPER = register("paper", new Item.Properties());
    public static final Item BOOK = register("book", new Item.Properties());
    public static final Item SLIME_BALL = register("slime_ball", new Item.Properties());
    public static final Item HONEYCOMB = register("honeycomb", new Item.Properties());
    public static final Item RABBIT_HIDE = register("rabbit_hide", new Item.Properties());
    public static final Item INK_SAC = register("ink_sac", new Item.Properties());
    public static final Item GLOW_INK_SAC = register("glow_ink_sac", new Item.Properties());
    public static final Item EGG = register("egg", new Item.Properties().stacksTo(16));
    public static final Item WHEAT = register("wheat", new Item.Properties());
    public static final Item SUGAR = register("sugar", new Item.Properties());
    public static final Item BREAD = register("bread", new Item.Properties());
    public static final Item COOKED_BEEF = register("cooked_beef", new Item.Properties());
    public static final Item GOLDEN_CARROT = register("golden_carrot", new Item.Properties());
    public static final Item TORCH = register("torch", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item LANTERN = register("lantern", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", new Item.Properties().stacksTo(1));
    public static final Item NAME_TAG = register("name_tag", new Item.Properties());
    public static final Item NAUTILUS_SHELL = register("nautilus_shell", new Item.Properties());
    public static final Item COAL = register("coal", new Item.Properties());
    public static final Item RAW_IRON = register("raw_iron", new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item RAW_COPPER = register("raw_copper", new Item.Properties());
    public static final Item COPPER_INGOT = register("copper_ingot", new Item.Properties());
    public static final Item RAW_GOLD = register("raw_gold", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item IRON_NUGGET = register("iron_nugget", new Item.Properties());
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item.Properties());
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item.Properties());
    public static final Item REDSTONE = register("redstone", new Item.Properties());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item.Properties());
    public static final Item QUARTZ = register("quartz", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item.Properties());
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item.Properties());
    public static final Item ANCIENT_DEBRIS = register("ancient_debris", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item COPPER_ORE = register("copper_ore", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item IRON_ORE = register("iron_ore", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item GOLD_ORE = register("gold_ore", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item DIAMOND_ORE = register("diamond_ore", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item EMERALD_ORE = register("emerald_ore", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item COBBLESTONE = register("cobblestone", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item STONE = register("stone", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item DIRT = register("dirt", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item SAND = register("sand", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item GRAVEL = register("gravel", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item OAK_PLANKS = register("oak_planks", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item SPRUCE_PLANKS = register("spruce_planks", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item BIRCH_PLANKS = register("birch_planks", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item OAK_LOG = register("oak_log", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item GLASS = register("glass", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item BRICKS = register("bricks", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item STONE_BRICKS = register("stone_bricks", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item DEEPSLATE_BRICKS = register("deepslate_bricks", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item OBSIDIAN = register("obsidian", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item BOOKSHELF = register("bookshelf", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item CHEST = register("chest", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item BARREL = register("barrel", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item CRAFTING_TABLE = register("crafting_table", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item FURNACE = register("furnace", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item ANVIL = register("anvil", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item WHITE_WOOL = register("white_wool", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item WHITE_CONCRETE = register("white_concrete", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item SEA_LANTERN = register("sea_lantern", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item GLOWSTONE = register("glowstone", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item CAMPFIRE = register("campfire", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item ZOMBIE_HEAD = register("zombie_head", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item SKELETON_SKULL = register("skeleton_skull", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item CREEPER_HEAD = register("creeper_head", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item PLAYER_HEAD = register("player_head", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item ENDER_PEARL = register("ender_pearl", new Item.Properties().stacksTo(16));
    public static final Item ENDER_EYE = register("ender_eye", new Item.Properties());
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item.Properties());
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new Item.Properties());
    public static final Item SPYGLASS = register("spyglass", new Item.Properties().stacksTo(1));
    public static final Item SADDLE = register("saddle", new Item.Properties().stacksTo(1));
    public static final Item ELYTRA = register("elytra", new Item.Properties().stacksTo(1));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item.Properties().stacksTo(1));
    public static final Item HEART_OF_THE_SEA = register("heart_of_the_sea", new Item.Properties());
    public static final Item TRIDENT = register("trident", new Item.Properties().stacksTo(1));
    public static final Item FISHING_ROD = register("fishing_rod", FishingRodItem::new, new Item.Properties().stacksTo(1));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item.Properties().stacksTo(1));
    public static final Item COMPASS = register("compass", new Item.Properties());

    private Items() {
    }

    private static Item register(String path, Item.Properties properties) {
        return register(path, Item::new, properties);
    }

    private static Item register(String path, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
