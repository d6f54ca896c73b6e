/*
 * Turns the catch table into per-biome numbers: selection weights, within-tier probabilities, sale
 * prices and the best-paying biome, and stamps caught items with their biome, price and chance.
 * Eligibility from eligible gates every other method, which return zero or an empty result for
 * ineligible biomes. sellValue depends on withinTierProbability, which sums weights over the
 * registry's candidates of that tier, so one price depends on every other catch of the same rarity
 * in that biome. Nothing is cached; each call recomputes from CatchRegistry.
 */
package fensaren.fishing;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Calculates biome-specific catch weights and sale prices.
 *
 * Each rarity tier has its own minimum value that is applied before the
 * final price reduction.
 */
public final class BiomeCatchEconomy {
    /**
     * Keys written into the item's custom data by markCaught; caughtBiome reads back only the
     * biome key.
     */
    public static final String CAUGHT_BIOME_TAG = "reelbound_caught_biome";
    public static final String CAUGHT_VALUE_TAG = "reelbound_caught_value";
    public static final String CAUGHT_TIER_CHANCE_TAG = "reelbound_caught_tier_chance_ppm";

    /**
     * PRICE_SCALE multiplies the base price before the demand and regional factors;
     * CATCH_VALUE_DIVISOR divides the floored value at the end.
     */
    private static final long PRICE_SCALE = 10L;
    private static final long CATCH_VALUE_DIVISOR = 4L;

    private BiomeCatchEconomy() {
    }

    /**
     * Resolves the biome's group names through CatchRegistry before asking the definition, so
     * direct ids and groups both count; a null argument throws NullPointerException.
     */
    public static boolean eligible(CatchDefinition definition, Identifier biome) {
        Objects.requireNonNull(definition, "definition");
        Objects.requireNonNull(biome, "biome");
        return definition.isEligible(biome, CatchRegistry.groupsFor(biome));
    }

    /**
     * Returns the biome-specific selection weight: the catch's base weight
     * scaled by a stable 70-130% biome affinity, or zero when ineligible.
     */
    public static long weight(CatchDefinition definition, Identifier biome) {
        if (!eligible(definition, biome)) {
            return 0L;
        }

        // affinity is 0..60, so percent spans 70..130. Example: base weight 109 at 100% gives
        // (10900 + 50) / 100 = 109; at 70% it gives (7630 + 50) / 100 = 76, the +50 rounding half
        // up.
        int affinity = Math.floorMod(
                definition.id().hashCode() + 17 * biomeIndex(biome),
                61
        );
        int percent = 70 + affinity;
        return Math.max(1L, ((long) definition.selectionWeight() * percent + 50L) / 100L);
    }

    /**
     * Returns deterministic probabilities among the eligible catches of one
     * rarity tier in the given biome. Ineligible catches are not included.
     */
    public static Map<Identifier, Double> withinTierProbabilities(
            Identifier biome,
            CatchRarity rarity
    ) {
        List<CatchDefinition> candidates = CatchRegistry.eligibleCandidates(biome, rarity);
        // If the candidate list is empty the total is zero and the returned map is empty.
        long total = candidates.stream()
                .mapToLong(candidate -> weight(candidate, biome))
                .sum();

        Map<Identifier, Double> result = new LinkedHashMap<>();
        if (total > 0L) {
            // Each share is weight / total, e.g. weights 109, 76 and 15 give 0.545, 0.38 and
            // 0.075.
            for (CatchDefinition candidate : candidates) {
                result.put(
                        candidate.id(),
                        (double) weight(candidate, biome) / (double) total
                );
            }
        }
        return Map.copyOf(result);
    }

    public static double withinTierProbability(CatchDefinition definition, Identifier biome) {
        if (!eligible(definition, biome)) {
            return 0.0D;
        }
        // An eligible catch that is absent from the registry's candidate list for its tier gets
        // 0.0 instead of an exception.
        return withinTierProbabilities(biome, definition.rarity())
                .getOrDefault(definition.id(), 0.0D);
    }

    /**
     * Biome price formula:
     *
     * raw = base_price * scale * demand * local_modifier
     *
     * Demand rises as the within-tier probability falls. The rarity minimum is
     * applied to the raw value, which is then divided by four with rounding
     * and kept at least one.
     */
    public static long sellValue(CatchDefinition definition, Identifier biome) {
        if (!definition.sellable() || !eligible(definition, biome)) {
            return 0L;
        }

        double probability = withinTierProbability(definition, biome);
        // demand is 0.82 when the catch is the only candidate (probability 1) and approaches 1.72
        // as its share shrinks; the second hash gives affinity 0..40, so regional runs 0.82..1.22.
        double demand = 0.82D + 0.90D * (1.0D - probability);
        int affinity = Math.floorMod(
                13 * definition.id().hashCode() + 29 * biomeIndex(biome),
                41
        );
        double regional = 0.82D + affinity / 100.0D;
        // Example: base 8, probability 0.25 and affinity 18 give demand 1.495 and regional 1.00,
        // so raw = round(8 * 10 * 1.495) = round(119.6) = 120.
        long raw = Math.round(definition.baseSellPrice() * (double) PRICE_SCALE * demand * regional);
        // The rarity minimum applies before the division, so the lowest result is the minimum over
        // four, e.g. 40 / 4 = 10 for SEAFOAM; a zero base price yields exactly that.
        long currentValue = Math.max(minimumValue(definition.rarity()), raw);
        long reduced = currentValue / CATCH_VALUE_DIVISOR;
        // Half-up rounding of the division by four: 120 gives 30, 121 stays 30, 122 becomes 31.
        if (currentValue % CATCH_VALUE_DIVISOR >= CATCH_VALUE_DIVISOR / 2L) {
            reduced += 1L;
        }
        return Math.max(1L, reduced);
    }

    /**
     * Both extremes run pricesByEligibleBiome, computing a price for every eligible biome, and
     * return 0 when there is none.
     */
    public static long minSellValue(CatchDefinition definition) {
        return supportedValues(definition).stream().mapToLong(Long::longValue).min().orElse(0L);
    }

    public static long maxSellValue(CatchDefinition definition) {
        return supportedValues(definition).stream().mapToLong(Long::longValue).max().orElse(0L);
    }

    /**
     * Returns deterministic location prices for every biome eligible for the
     * catch. Ineligible biomes are absent instead of being represented by
     * zero-value entries.
     */
    public static Map<Identifier, Long> pricesByEligibleBiome(CatchDefinition definition) {
        Objects.requireNonNull(definition, "definition");
        Map<Identifier, Long> prices = new LinkedHashMap<>();
        // Biomes are visited in id-string order; for a sellable catch a non-positive price throws
        // IllegalStateException, while an unsellable catch maps every biome to 0.
        CatchRegistry.eligibleBiomeIds(definition).stream()
                .sorted(Comparator.comparing(Identifier::toString))
                .forEach(biome -> {
                    long value = sellValue(definition, biome);
                    if (definition.sellable() && value <= 0L) {
                        throw new IllegalStateException(
                                "Missing positive price for " + definition.id()
                                        + " in eligible biome " + biome
                        );
                    }
                    prices.put(biome, value);
                });
        return Map.copyOf(prices);
    }

    /**
     * Stable "Best Location": highest calculated biome price, with the biome id
     * as a deterministic tie breaker. Uses only eligible priced biomes.
     */
    public static Identifier bestLocation(CatchDefinition definition) {
        // On equal prices the larger id string wins because the tie breaker sits inside max; with
        // no priced biome the result falls back to minecraft:ocean.
        return pricesByEligibleBiome(definition).entrySet().stream()
                .max(Comparator.comparingLong(Map.Entry<Identifier, Long>::getValue)
                        .thenComparing(entry -> entry.getKey().toString()))
                .map(Map.Entry::getKey)
                .orElse(Identifier.fromNamespaceAndPath("minecraft", "ocean"));
    }

    public static void markCaught(ItemStack stack, CatchDefinition definition, Identifier biome) {
        Objects.requireNonNull(stack, "stack");
        Objects.requireNonNull(definition, "definition");
        Objects.requireNonNull(biome, "biome");

        // Existing custom data is carried over and only the three catch keys are overwritten; the
        // stack changes through the set call at the end.
        CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = existing == null ? new CompoundTag() : existing.copyTag();
        tag.putString(CAUGHT_BIOME_TAG, biome.toString());
        tag.putLong(CAUGHT_VALUE_TAG, sellValue(definition, biome));
        // The tier chance is stored as parts per million, e.g. 0.545 becomes 545000.
        tag.putLong(
                CAUGHT_TIER_CHANCE_TAG,
                Math.round(withinTierProbability(definition, biome) * 1_000_000.0D)
        );
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static Optional<Identifier> caughtBiome(ItemStack stack, CatchDefinition definition) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return Optional.empty();
        }

        String value = data.copyTag().getString(CAUGHT_BIOME_TAG).orElse("");
        // An id that fails to parse, or a parsed biome the definition is not eligible for, yields
        // empty instead of an exception.
        try {
            Identifier biome = Identifier.parse(value);
            return eligible(definition, biome) ? Optional.of(biome) : Optional.empty();
        } catch (RuntimeException ignored) {
            return Optional.empty();
        }
    }

    private static List<Long> supportedValues(CatchDefinition definition) {
        return List.copyOf(pricesByEligibleBiome(definition).values());
    }

    /**
     * Position in the id-sorted supported list, rebuilt on each call; biomes outside that list
     * fall back to their hash folded into 0..40.
     */
    private static int biomeIndex(Identifier biome) {
        List<Identifier> supported = CatchRegistry.supportedBiomeIds().stream()
                .sorted(Comparator.comparing(Identifier::toString))
                .toList();
        int index = supported.indexOf(biome);
        return index >= 0 ? index : Math.floorMod(biome.hashCode(), 41);
    }

    private static long minimumValue(CatchRarity rarity) {
        // The switch expression has no default, so a new rarity must get a case here before the
        // code compiles.
        return switch (rarity) {
            case SEAFOAM -> 40L;
            case CORAL -> 180L;
            case PEARL -> 600L;
            case ABYSSAL -> 1_800L;
            case MYTHIC -> 5_000L;
            case LEVIATHAN -> 15_000L;
        };
    }
}
