/*
 * Holds one catch's identity, rarity, pricing inputs and where it may be caught, rejecting null
 * fields, a blank translation key, a non-positive weight and a negative price on construction. A
 * catch is eligible in a biome when the biome id is listed directly or when any of its group names
 * appears in the group set passed in; the shorter constructor builds a definition with direct ids
 * and no groups.
 */
package fensaren.fishing;

import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Immutable definition of a single Reelbound catch.
 *
 * Eligibility is given by direct biome ids and by named biome groups
 * registered in {@link CatchCatalog}.
 */
public record CatchDefinition(
        Identifier id,
        String translationKey,
        CatchCategory category,
        CatchRarity rarity,
        Set<Identifier> eligibleBiomeIds,
        Set<String> eligibleBiomeGroups,
        int selectionWeight,
        long baseSellPrice,
        boolean sellable,
        Identifier itemReference,
        Identifier textureReference
) {
    public CatchDefinition {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(translationKey, "translationKey");
        Objects.requireNonNull(category, "category");
        Objects.requireNonNull(rarity, "rarity");
        Objects.requireNonNull(eligibleBiomeIds, "eligibleBiomeIds");
        Objects.requireNonNull(eligibleBiomeGroups, "eligibleBiomeGroups");
        Objects.requireNonNull(itemReference, "itemReference");
        Objects.requireNonNull(textureReference, "textureReference");

        if (translationKey.isBlank()) {
            throw new IllegalArgumentException("catch translation key cannot be blank");
        }
        // BiomeCatchEconomy scales this weight and divides by a within-tier total, so it has to be
        // at least 1.
        if (selectionWeight <= 0) {
            throw new IllegalArgumentException("catch selection weight must be positive");
        }
        // Zero is allowed; the sale price then comes from the rarity minimum alone.
        if (baseSellPrice < 0L) {
            throw new IllegalArgumentException("catch base sell price cannot be negative");
        }

        // Immutable copies detach the record from the caller's sets, and Set.copyOf throws on null
        // elements.
        eligibleBiomeIds = Set.copyOf(eligibleBiomeIds);
        eligibleBiomeGroups = Set.copyOf(eligibleBiomeGroups);
    }

    public CatchDefinition(
            Identifier id,
            String translationKey,
            CatchCategory category,
            CatchRarity rarity,
            Set<Identifier> eligibleBiomeIds,
            int selectionWeight,
            long baseSellPrice,
            boolean sellable,
            Identifier itemReference,
            Identifier textureReference
    ) {
        this(
                id,
                translationKey,
                category,
                rarity,
                eligibleBiomeIds,
                Set.of(),
                selectionWeight,
                baseSellPrice,
                sellable,
                itemReference,
                textureReference
        );
    }

    /** Exact direct-biome matches are checked first, then named group membership. */
    public boolean isEligible(Identifier biomeId, Set<String> biomeGroups) {
        // Group matching needs only one name shared between the catch's groups and biomeGroups.
        return eligibleBiomeIds.contains(biomeId)
                || eligibleBiomeGroups.stream().anyMatch(biomeGroups::contains);
    }
}
