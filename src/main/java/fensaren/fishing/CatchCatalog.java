/*
 * Builds the fixed catch table: registerAll registers seven named biome groups, folds their
 * members into one union that becomes the all_supported_fishing_biomes group, then registers each
 * catch as an item plus a definition that is eligible only through group names. It then requires
 * the registry to hold exactly 40 fish and 6 treasures, throwing IllegalStateException otherwise,
 * and logs how many biome-rarity pairs CatchRegistry reports as lacking a candidate.
 */
package fensaren.fishing;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;

import fensaren.Reelbound;
import fensaren.core.ModIds;
import fensaren.registry.ModItems;

/**
 * Central content table for the finite Reelbound catch pool.
 * Each catch is registered as its own item; the fish and treasure counts are
 * validated and biome coverage is reported after registration.
 */
final class CatchCatalog {
    /**
     * Group names shared by the group registrations and the catch entries; a catch listing one is
     * eligible wherever CatchRegistry.groupsFor reports that name for a biome.
     */
    private static final String RIVERS_LAKES = "rivers_lakes";
    private static final String COOL_RIVERS = "cool_rivers";
    private static final String SWAMPS = "swamps";
    private static final String TEMPERATE_OCEAN = "temperate_ocean";
    private static final String WARM_OCEAN = "warm_ocean";
    private static final String COLD_OCEAN = "cold_ocean";
    private static final String DEEP_OCEAN = "deep_ocean";
    private static final String ALL_SUPPORTED = "all_supported_fishing_biomes";

    /**
     * All members get the minecraft namespace; deep_ocean is in both the temperate and deep
     * groups, and the other three deep biomes also belong to the warm or cold group, so one biome
     * can carry several group names.
     */
    private static final Set<Identifier> RIVER_BIOMES = ids(
            "river", "plains", "forest", "birch_forest", "dark_forest", "meadow"
    );
    private static final Set<Identifier> COOL_RIVER_BIOMES = ids(
            "frozen_river", "taiga", "snowy_taiga", "old_growth_spruce_taiga"
    );
    private static final Set<Identifier> SWAMP_BIOMES = ids(
            "swamp", "mangrove_swamp"
    );
    private static final Set<Identifier> TEMPERATE_OCEAN_BIOMES = ids(
            "ocean", "deep_ocean", "beach", "stony_shore"
    );
    private static final Set<Identifier> WARM_OCEAN_BIOMES = ids(
            "warm_ocean", "lukewarm_ocean", "deep_lukewarm_ocean"
    );
    private static final Set<Identifier> COLD_OCEAN_BIOMES = ids(
            "cold_ocean", "frozen_ocean", "deep_cold_ocean", "deep_frozen_ocean"
    );
    private static final Set<Identifier> DEEP_OCEAN_BIOMES = ids(
            "deep_ocean", "deep_cold_ocean", "deep_frozen_ocean",
            "deep_lukewarm_ocean"
    );

    private CatchCatalog() {
    }

    static void registerAll() {
        // The LinkedHashSet drops overlaps, so the union ends at 23 ids: 6 + 4 + 2 + 4 + 3 + 4
        // from the first six groups, every deep-group biome already being counted.
        Set<Identifier> supported = new LinkedHashSet<>();
        registerGroup(RIVERS_LAKES, RIVER_BIOMES, supported);
        registerGroup(COOL_RIVERS, COOL_RIVER_BIOMES, supported);
        registerGroup(SWAMPS, SWAMP_BIOMES, supported);
        registerGroup(TEMPERATE_OCEAN, TEMPERATE_OCEAN_BIOMES, supported);
        registerGroup(WARM_OCEAN, WARM_OCEAN_BIOMES, supported);
        registerGroup(COLD_OCEAN, COLD_OCEAN_BIOMES, supported);
        registerGroup(DEEP_OCEAN, DEEP_OCEAN_BIOMES, supported);
        // Registered after all seven groups, since only then does the union hold every id.
        CatchRegistry.registerBiomeGroup(ALL_SUPPORTED, supported);

        // After the rarity come the selection weight, which sets the odds within the tier, and the
        // base price fed to BiomeCatchEconomy.sellValue, then the group names. In SEAFOAM weights
        // fall by one from 109 to 98 while prices climb from 8 to 18.
        fish("reelbound_cod", "Cod", CatchRarity.SEAFOAM, 109, 8L,
                RIVERS_LAKES, TEMPERATE_OCEAN, ALL_SUPPORTED);
        fish("reelbound_salmon", "Salmon", CatchRarity.SEAFOAM, 108, 9L,
                COOL_RIVERS, RIVERS_LAKES);
        fish("reelbound_tropical_fish", "Tropical Fish", CatchRarity.SEAFOAM, 107, 10L,
                WARM_OCEAN);
        fish("reelbound_pufferfish", "Pufferfish", CatchRarity.SEAFOAM, 106, 11L,
                WARM_OCEAN);
        fish("european_perch", "European Perch", CatchRarity.SEAFOAM, 105, 12L,
                RIVERS_LAKES, COOL_RIVERS);
        fish("common_carp", "Common Carp", CatchRarity.SEAFOAM, 104, 13L,
                RIVERS_LAKES, SWAMPS);
        fish("roach", "Roach", CatchRarity.SEAFOAM, 103, 14L,
                SWAMPS);
        fish("common_bream", "Common Bream", CatchRarity.SEAFOAM, 102, 15L,
                RIVERS_LAKES, SWAMPS);
        fish("rainbow_trout", "Rainbow Trout", CatchRarity.SEAFOAM, 101, 16L,
                COOL_RIVERS);
        fish("channel_catfish", "Channel Catfish", CatchRarity.SEAFOAM, 100, 17L,
                RIVERS_LAKES, SWAMPS);
        fish("european_sardine", "European Sardine", CatchRarity.SEAFOAM, 99, 18L,
                TEMPERATE_OCEAN);
        fish("european_anchovy", "European Anchovy", CatchRarity.SEAFOAM, 98, 18L,
                TEMPERATE_OCEAN, WARM_OCEAN);
        // Within CORAL weights drop by 4 from 100 to 68 as base prices rise from 25 to 55, so
        // rarer picks in a tier pay more before biome factors.
        fish("atlantic_mackerel", "Atlantic Mackerel", CatchRarity.CORAL, 100, 25L,
                TEMPERATE_OCEAN, COLD_OCEAN, ALL_SUPPORTED);
        fish("atlantic_herring", "Atlantic Herring", CatchRarity.CORAL, 96, 28L,
                TEMPERATE_OCEAN, COLD_OCEAN);
        fish("european_seabass", "European Seabass", CatchRarity.CORAL, 92, 31L,
                TEMPERATE_OCEAN, WARM_OCEAN);
        fish("red_mullet", "Red Mullet", CatchRarity.CORAL, 88, 35L,
                TEMPERATE_OCEAN, WARM_OCEAN);
        fish("red_snapper", "Red Snapper", CatchRarity.CORAL, 84, 39L,
                WARM_OCEAN, TEMPERATE_OCEAN);
        fish("red_lionfish", "Red Lionfish", CatchRarity.CORAL, 80, 43L,
                WARM_OCEAN);
        fish("european_flounder", "European Flounder", CatchRarity.CORAL, 76, 47L,
                TEMPERATE_OCEAN, COLD_OCEAN);
        fish("european_eel", "European Eel", CatchRarity.CORAL, 72, 51L,
                SWAMPS, RIVERS_LAKES);
        fish("great_barracuda", "Great Barracuda", CatchRarity.CORAL, 68, 55L,
                WARM_OCEAN, TEMPERATE_OCEAN, ALL_SUPPORTED);
        // PEARL steps weights down by 6, from 100 to 64, against prices from 75 to 150.
        fish("yellowfin_tuna", "Yellowfin Tuna", CatchRarity.PEARL, 100, 75L,
                TEMPERATE_OCEAN, WARM_OCEAN, ALL_SUPPORTED);
        fish("swordfish", "Swordfish", CatchRarity.PEARL, 94, 87L,
                TEMPERATE_OCEAN, DEEP_OCEAN);
        fish("mahi_mahi", "Mahi-Mahi", CatchRarity.PEARL, 88, 100L,
                WARM_OCEAN, TEMPERATE_OCEAN);
        fish("atlantic_sturgeon", "Atlantic Sturgeon", CatchRarity.PEARL, 82, 112L,
                COOL_RIVERS, COLD_OCEAN, ALL_SUPPORTED);
        fish("deep_sea_anglerfish", "Deep-Sea Anglerfish", CatchRarity.PEARL, 76, 125L,
                DEEP_OCEAN);
        fish("mediterranean_moray", "Mediterranean Moray", CatchRarity.PEARL, 70, 137L,
                WARM_OCEAN, TEMPERATE_OCEAN);
        fish("arapaima", "Arapaima", CatchRarity.PEARL, 64, 150L,
                RIVERS_LAKES, SWAMPS, WARM_OCEAN);
        // ABYSSAL fish step weights down by 12, from 100 to 52.
        fish("coelacanth", "Coelacanth", CatchRarity.ABYSSAL, 100, 220L,
                DEEP_OCEAN, COLD_OCEAN, ALL_SUPPORTED);
        fish("oarfish", "Oarfish", CatchRarity.ABYSSAL, 88, 275L,
                DEEP_OCEAN, TEMPERATE_OCEAN);
        fish("gulper_eel", "Gulper Eel", CatchRarity.ABYSSAL, 76, 330L,
                DEEP_OCEAN);
        fish("goblin_shark", "Goblin Shark", CatchRarity.ABYSSAL, 64, 390L,
                DEEP_OCEAN, COLD_OCEAN);
        fish("fangtooth", "Fangtooth", CatchRarity.ABYSSAL, 52, 450L,
                DEEP_OCEAN);
        // Treasures differ from fish only in their category; they take the same rarity tiers,
        // weights and prices.
        treasure("drowned_compass", "Drowned Compass", CatchRarity.ABYSSAL, 68, 360L,
                ALL_SUPPORTED);
        treasure("sunken_crown", "Sunken Crown", CatchRarity.ABYSSAL, 48, 450L,
                TEMPERATE_OCEAN, WARM_OCEAN, DEEP_OCEAN);
        fish("whale_shark", "Whale Shark", CatchRarity.MYTHIC, 100, 650L,
                WARM_OCEAN, TEMPERATE_OCEAN, DEEP_OCEAN, ALL_SUPPORTED);
        fish("ocean_sunfish", "Ocean Sunfish", CatchRarity.MYTHIC, 84, 850L,
                TEMPERATE_OCEAN, COLD_OCEAN, ALL_SUPPORTED);
        fish("ghostfin_koi", "Ghostfin Koi", CatchRarity.MYTHIC, 68, 1_050L,
                RIVERS_LAKES, SWAMPS, COOL_RIVERS, ALL_SUPPORTED);
        fish("moonveil_ray", "Moonveil Ray", CatchRarity.MYTHIC, 52, 1_300L,
                WARM_OCEAN, TEMPERATE_OCEAN, DEEP_OCEAN, ALL_SUPPORTED);
        treasure("heart_of_the_reef", "Heart of the Reef", CatchRarity.MYTHIC, 64, 950L,
                WARM_OCEAN, TEMPERATE_OCEAN, ALL_SUPPORTED);
        treasure("sirens_locket", "Siren's Locket", CatchRarity.MYTHIC, 48, 1_300L,
                TEMPERATE_OCEAN, COLD_OCEAN, DEEP_OCEAN);
        // Every one of the six rarities has at least one entry listing ALL_SUPPORTED, such as Cod,
        // Atlantic Mackerel, Yellowfin Tuna, Coelacanth, Whale Shark and Abyssal Crownfish.
        fish("abyssal_crownfish", "Abyssal Crownfish", CatchRarity.LEVIATHAN, 100, 1_900L,
                DEEP_OCEAN, COLD_OCEAN, ALL_SUPPORTED);
        fish("eclipse_serpentfish", "Eclipse Serpentfish", CatchRarity.LEVIATHAN, 84, 2_900L,
                DEEP_OCEAN, WARM_OCEAN, ALL_SUPPORTED);
        fish("celestial_tidefish", "Celestial Tidefish", CatchRarity.LEVIATHAN, 68, 4_000L,
                ALL_SUPPORTED);
        treasure("leviathans_fang", "Leviathan's Fang", CatchRarity.LEVIATHAN, 52, 3_000L,
                DEEP_OCEAN, COLD_OCEAN, ALL_SUPPORTED);
        treasure("eye_of_the_deep", "Eye of the Deep", CatchRarity.LEVIATHAN, 44, 4_000L,
                DEEP_OCEAN, TEMPERATE_OCEAN, ALL_SUPPORTED);

        // The counts cover every definition in CatchRegistry.all(); this table supplies 40 fish
        // (12 SEAFOAM, 9 CORAL, 7 PEARL, 5 ABYSSAL, 4 MYTHIC, 3 LEVIATHAN) and 6 treasures, so
        // adding or removing an entry means changing the expected numbers.
        long fishCount = CatchRegistry.all().stream()
                .filter(definition -> definition.category() == CatchCategory.FISH)
                .count();
        long treasureCount = CatchRegistry.all().stream()
                .filter(definition -> definition.category() == CatchCategory.TREASURE)
                .count();
        if (fishCount != 40L || treasureCount != 6L) {
            throw new IllegalStateException(
                    "Reelbound catch catalog count mismatch: fish=" + fishCount
                            + ", treasures=" + treasureCount + "; expected 40 and 6"
            );
        }
        // The check runs against the union built above; missing pairs only log a warning, unlike a
        // count mismatch, which throws.
        Set<CatchRegistry.BiomeRarity> missing =
                CatchRegistry.reportMissingBiomeRarityPairs(supported);
        Reelbound.LOGGER.info(
                "Reelbound catch catalog: {} fish + {} treasures across {} supported biomes; missing coverage pairs: {}",
                fishCount, treasureCount, supported.size(), missing.size()
        );
        if (missing.isEmpty()) {
            Reelbound.LOGGER.info(
                    "Reelbound catch coverage report: ALL {} supported biome ids have candidates for all six rarities.",
                    supported.size()
            );
        } else {
            Reelbound.LOGGER.warn("Reelbound catch coverage report: missing pairs are {}", missing);
        }
    }

    /**
     * Registers the group with CatchRegistry and adds its ids to the running union that becomes
     * ALL_SUPPORTED.
     */
    private static void registerGroup(
            String name,
            Set<Identifier> biomeIds,
            Set<Identifier> supported
    ) {
        CatchRegistry.registerBiomeGroup(name, biomeIds);
        supported.addAll(biomeIds);
    }

    /**
     * Turns bare paths into minecraft-namespace identifiers and returns an unmodifiable set.
     */
    private static Set<Identifier> ids(String... paths) {
        Set<Identifier> result = new LinkedHashSet<>();
        for (String path : paths) {
            result.add(Identifier.fromNamespaceAndPath("minecraft", path));
        }
        return Set.copyOf(result);
    }

    /**
     * fish and treasure only fix the category and pass everything else to register.
     */
    private static void fish(
            String itemId,
            String name,
            CatchRarity rarity,
            int selectionWeight,
            long baseSellPrice,
            String... eligibleBiomeGroups
    ) {
        register(itemId, name, CatchCategory.FISH, rarity, selectionWeight,
                baseSellPrice, eligibleBiomeGroups);
    }

    private static void treasure(
            String itemId,
            String name,
            CatchRarity rarity,
            int selectionWeight,
            long baseSellPrice,
            String... eligibleBiomeGroups
    ) {
        register(itemId, name, CatchCategory.TREASURE, rarity, selectionWeight,
                baseSellPrice, eligibleBiomeGroups);
    }

    private static void register(
            String itemId,
            String name,
            CatchCategory category,
            CatchRarity rarity,
            int selectionWeight,
            long baseSellPrice,
            String... eligibleBiomeGroups
    ) {
        // ModItems.catchItem gets the same itemId before the definition is built; id and item
        // reference both come from ModIds.id(itemId), and the texture reference adds the item/
        // prefix.
        ModItems.catchItem(itemId);
        Identifier id = ModIds.id(itemId);
        // Direct biome ids are left empty, so eligibility comes only from the group names; every
        // catch is marked sellable.
        CatchRegistry.register(new CatchDefinition(
                id,
                "item.reelbound-glf253ba." + itemId,
                category,
                rarity,
                Set.of(),
                Set.of(eligibleBiomeGroups),
                selectionWeight,
                baseSellPrice,
                true,
                id,
                ModIds.id("item/" + itemId)
        ));
    }
}
