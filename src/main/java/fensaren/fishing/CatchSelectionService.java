/*
 * Chooses a catch for a bobber in two draws. It rolls a rarity tier from a shared RarityRollTable
 * at the given chance level. It then picks one of that tier's registry candidates for the biome,
 * weighted by BiomeCatchEconomy.weight. Both draws use the level's random source.
 * overallProbabilities computes the same two-stage odds in closed form, without drawing.
 */
package fensaren.fishing;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public final class CatchSelectionService {
	/**
	 * One table serves the whole class; select rolls from it and overallProbabilities reads its
	 * weights.
	 */
	private static final RarityRollTable RARITY_TABLE = RarityRollTable.defaults();

	private CatchSelectionService() {}

	public static RarityRollTable rarityTable() {
		return RARITY_TABLE;
	}

	public static SelectionResult select(final ServerLevel level, final Identifier bobberBiome,
			final int chanceLevel) {
		Objects.requireNonNull(level, "level");
		Objects.requireNonNull(bobberBiome, "bobberBiome");
		final var rarity = RARITY_TABLE.roll(chanceLevel, level.getRandom());
		final var candidates = CatchRegistry.eligibleCandidates(bobberBiome, rarity);
		// An empty tier is not rerolled into another tier. The result carries the rolled rarity
		// and biome with no definition.
		if (candidates.isEmpty()) {
			return SelectionResult.missing(rarity, bobberBiome);
		}
		final var selected = weightedCandidate(candidates, bobberBiome, level.getRandom());
		return SelectionResult.selected(rarity, bobberBiome, selected);
	}

	public static List<CatchDefinition> eligibleCandidates(final Identifier biomeId, final CatchRarity rarity) {
		return CatchRegistry.eligibleCandidates(biomeId, rarity);
	}

	public static Map<Identifier, Double> conditionalItemProbabilities(final Identifier biomeId,
			final CatchRarity rarity) {
		return BiomeCatchEconomy.withinTierProbabilities(biomeId, rarity);
	}

	public static Map<Identifier, Double> overallProbabilities(final Identifier biomeId, final int chanceLevel) {
		Objects.requireNonNull(biomeId, "biomeId");
		// Weights are read by enum position, so weightsAt must return them in CatchRarity
		// declaration order.
		final int[] rarityWeights = RARITY_TABLE.weightsAt(chanceLevel);
		final CatchRarity[] rarities = CatchRarity.values();
		final Map<Identifier, Double> result = new LinkedHashMap<>();
		for (int index = 0; index < rarities.length; index++) {
			final var candidates = eligibleCandidates(biomeId, rarities[index]);
			final long totalWeight = candidates.stream().mapToLong(candidate -> BiomeCatchEconomy.weight(candidate, biomeId))
					.sum();
			// Tiers with no candidates are skipped, so their share of the rarity weight is absent
			// and the values can sum to less than 1.
			if (totalWeight == 0L) {
				continue;
			}
			for (final CatchDefinition candidate : candidates) {
				// Tier odds times the within-tier share. Example: a tier holding 30% of
				// TOTAL_WEIGHT with candidate weights 3 and 1 gives the first candidate 0.3 × 3/4
				// = 0.225.
				final double probability = rarityWeights[index] / (double) RarityRollTable.TOTAL_WEIGHT
						* ((double) BiomeCatchEconomy.weight(candidate, biomeId) / totalWeight);
				// Sums contributions if the same id appears under more than one tier.
				result.merge(candidate.id(), probability, Double::sum);
			}
		}
		return Map.copyOf(result);
	}

	public static Set<CatchRegistry.BiomeRarity> missingBiomeRarityCombinations(
			final Collection<Identifier> supportedBiomes) {
		return CatchRegistry.missingBiomeRarityPairs(supportedBiomes);
	}

	private static CatchDefinition weightedCandidate(final List<CatchDefinition> candidates,
			final Identifier biome, final RandomSource random) {
		final long totalWeight = candidates.stream().mapToLong(candidate -> BiomeCatchEconomy.weight(candidate, biome))
				.sum();
		// floorMod maps any long, negative included, into 0..totalWeight-1. A zero total makes
		// floorMod throw ArithmeticException.
		final long roll = Math.floorMod(random.nextLong(), totalWeight);
		long cumulative = 0L;
		for (final CatchDefinition candidate : candidates) {
			cumulative += BiomeCatchEconomy.weight(candidate, biome);
			// Example: with weights 3 and 1, rolls 0–2 fall under the first cumulative bound of 3
			// and roll 3 picks the second candidate.
			if (roll < cumulative) {
				return candidate;
			}
		}
		throw new IllegalStateException("candidate weights did not cover the selection range");
	}

	/**
	 * Sums selectionWeight, and Math.addExact throws ArithmeticException on long overflow.
	 */
	private static long totalWeight(final List<CatchDefinition> candidates) {
		long total = 0L;
		for (final CatchDefinition candidate : candidates) {
			total = Math.addExact(total, candidate.selectionWeight());
		}
		return total;
	}

	/**
	 * When selected is false, definition is null.
	 */
	public record SelectionResult(boolean selected, CatchRarity rarity, Identifier biomeId,
			CatchDefinition definition) {
		private static SelectionResult selected(final CatchRarity rarity, final Identifier biomeId,
				final CatchDefinition definition) {
			return new SelectionResult(true, rarity, biomeId, definition);
		}

		private static SelectionResult missing(final CatchRarity rarity, final Identifier biomeId) {
			return new SelectionResult(false, rarity, biomeId, null);
		}
	}
}
