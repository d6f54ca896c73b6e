/*
 * Keeps one shared catalog of catch definitions keyed by id, plus named biome groups that each
 * expand to a set of biome ids. initialize runs CatchCatalog.registerAll once to fill the catalog.
 * Queries then match definitions by rarity and by a biome's group memberships, and can report
 * biome and rarity pairs that have no candidate. Every method synchronizes on the class, so
 * registration and queries share one lock, and each collection returned is unmodifiable.
 */
package fensaren.fishing;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

import fensaren.Reelbound;
import fensaren.core.ModIds;
import fensaren.registry.ModItems;

public final class CatchRegistry {
	/**
	 * Insertion order is kept, so all() and eligibleCandidates list definitions in registration
	 * order, and weighted selection walks candidates in that order.
	 */
	private static final Map<Identifier, CatchDefinition> DEFINITIONS = new LinkedHashMap<>();
	/**
	 * A HashMap, so groupsFor yields group names in no fixed order, while each member set keeps
	 * the order biomes were added.
	 */
	private static final Map<String, Set<Identifier>> BIOME_GROUPS = new HashMap<>();
	/**
	 * Set before registerAll runs, so a nested call to initialize from the same thread (the lock
	 * is reentrant) returns at once. If registerAll throws, a later call will not retry it.
	 */
	private static boolean initialized;

	private CatchRegistry() {}

	public static synchronized void initialize() {
		if (initialized) {
			return;
		}
		initialized = true;
		CatchCatalog.registerAll();
	}

	public static synchronized void register(final CatchDefinition definition) {
		Objects.requireNonNull(definition, "definition");
		// The first definition for an id wins, and a second one throws instead of silently
		// replacing it.
		if (DEFINITIONS.putIfAbsent(definition.id(), definition) != null) {
			throw new IllegalArgumentException("duplicate catch id: " + definition.id());
		}
	}

	public static synchronized void registerBiomeGroup(final String group, final Collection<Identifier> biomeIds) {
		Objects.requireNonNull(group, "group");
		if (group.isBlank()) {
			throw new IllegalArgumentException("biome group cannot be blank");
		}
		// Repeated calls for the same group merge into one set, and duplicate biome ids collapse.
		BIOME_GROUPS.computeIfAbsent(group, ignored -> new LinkedHashSet<>()).addAll(biomeIds);
	}

	public static synchronized List<CatchDefinition> all() {
		return List.copyOf(DEFINITIONS.values());
	}

	public static synchronized Optional<CatchDefinition> definitionForItem(final Item item) {
		Objects.requireNonNull(item, "item");
		// Maps the Item back to its catch id string, or null when ModItems does not know it as a
		// catch item.
		final String itemId = ModItems.catchItemId(item);
		if (itemId == null) {
			return Optional.empty();
		}
		final var definitionId = ModIds.id(itemId);
		final var definition = DEFINITIONS.get(definitionId);
		// Accepts only a round trip: the definition exists, its itemReference names that same id,
		// and ModItems returns this exact Item instance for the id. Any mismatch yields empty.
		if (definition != null && definition.itemReference().equals(definitionId)
				&& ModItems.catchItem(itemId) == item) {
			return Optional.of(definition);
		}
		return Optional.empty();
	}

	public static synchronized boolean isRegisteredCatchItem(final Item item) {
		return definitionForItem(item).isPresent();
	}

	public static synchronized List<CatchDefinition> eligibleCandidates(final Identifier biomeId,
			final CatchRarity rarity) {
		Objects.requireNonNull(biomeId, "biomeId");
		Objects.requireNonNull(rarity, "rarity");
		// Group memberships are computed once per call and shared by every isEligible test.
		final Set<String> groups = groupsFor(biomeId);
		return DEFINITIONS.values().stream().filter(
				definition -> definition.rarity() == rarity && definition.isEligible(biomeId, groups)).toList();
	}

	public static synchronized Set<String> groupsFor(final Identifier biomeId) {
		Objects.requireNonNull(biomeId, "biomeId");
		final Set<String> result = new LinkedHashSet<>();
		BIOME_GROUPS.forEach((group, members) -> {
			if (members.contains(biomeId)) {
				result.add(group);
			}
		});
		return Set.copyOf(result);
	}

	/**
	 * Unions the definition's directly listed biomes with every member of its named groups. A
	 * group that was never registered adds nothing.
	 */
	public static synchronized Set<Identifier> eligibleBiomeIds(final CatchDefinition definition) {
		Objects.requireNonNull(definition, "definition");
		final Set<Identifier> result = new LinkedHashSet<>(definition.eligibleBiomeIds());
		for (final String group : definition.eligibleBiomeGroups()) {
			result.addAll(BIOME_GROUPS.getOrDefault(group, Set.of()));
		}
		return Set.copyOf(result);
	}

	/**
	 * Counts only biomes that belong to some group, not ids listed directly on definitions.
	 */
	public static synchronized Set<Identifier> supportedBiomeIds() {
		final Set<Identifier> result = new LinkedHashSet<>();
		BIOME_GROUPS.values().forEach(result::addAll);
		return Set.copyOf(result);
	}

	/**
	 * Tests each biome against every rarity and records a pair wherever eligibleCandidates comes
	 * back empty. Duplicate biome ids in the input collapse into one entry.
	 */
	public static synchronized Set<BiomeRarity> missingBiomeRarityPairs(final Collection<Identifier> biomeIds) {
		Objects.requireNonNull(biomeIds, "biomeIds");
		final Set<BiomeRarity> missing = new LinkedHashSet<>();
		for (final Identifier biomeId : biomeIds) {
			for (final CatchRarity rarity : CatchRarity.values()) {
				if (eligibleCandidates(biomeId, rarity).isEmpty()) {
					missing.add(new BiomeRarity(biomeId, rarity));
				}
			}
		}
		return Set.copyOf(missing);
	}

	public static synchronized Set<BiomeRarity> reportMissingBiomeRarityPairs(
			final Collection<Identifier> supportedBiomes) {
		final Set<BiomeRarity> missing = missingBiomeRarityPairs(supportedBiomes);
		// Warns only when pairs are missing, and returns the set either way.
		if (!missing.isEmpty()) {
			Reelbound.LOGGER.warn("Reelbound catch catalog is incomplete for {} biome/rarity combinations: {}",
					missing.size(), missing);
		}
		return missing;
	}

	public record BiomeRarity(Identifier biomeId, CatchRarity rarity) {}
}
