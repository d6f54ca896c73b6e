/*
 * Builds the one Reelbound creative tab and registers it once, with its contents worked out before
 * registration. The signature rod comes first, then catch items: fish before treasure, each
 * grouped by rarity in CatchRarity declaration order, and within a rarity in CatchRegistry.all()
 * order. Each definition is checked against the global item registry and ModItems before it is
 * added, and failed checks are only logged. A bad definition is dropped and the rest of the tab is
 * still built. At the end, the per-category counts are compared with fixed expected totals.
 */
package fensaren.registry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import fensaren.Reelbound;
import fensaren.core.ModIds;
import fensaren.fishing.CatchCategory;
import fensaren.fishing.CatchDefinition;
import fensaren.fishing.CatchRarity;
import fensaren.fishing.CatchRegistry;

/** Owns Reelbound's creative catalog in stable progression order. */
public final class ModCreativeTabs {
	/**
	 * Tab key in the creative-tab registry, using the id "reelbound" built by ModIds.id.
	 */
	private static final ResourceKey<CreativeModeTab> REELBOUND_TAB_KEY =
		ResourceKey.create(Registries.CREATIVE_MODE_TAB, ModIds.id("reelbound"));

	/**
	 * Read and written only inside the synchronized initialize, so repeated or concurrent calls
	 * register the tab only once.
	 */
	private static boolean initialized;

	private ModCreativeTabs() {
	}

	public static synchronized void initialize() {
		if (initialized) {
			return;
		}
		// The list is computed once here and captured by the displayItems lambda, so every refill
		// of the tab replays the same immutable list without repeating the registry lookups or
		// error logs.
		List<Item> tabItems = orderedItems();
		Registry.register(
				BuiltInRegistries.CREATIVE_MODE_TAB,
				REELBOUND_TAB_KEY,
				CreativeModeTab.builder(CreativeModeTab.Row.BOTTOM, 0)
					.title(Component.translatable("itemGroup.reelbound-glf253ba.reelbound"))
					.icon(() -> new ItemStack(registeredRodForIcon()))
					.displayItems((parameters, output) -> {
						for (Item item : tabItems) {
							output.accept(item);
						}
					})
					.build()
			);
		// Set only after Registry.register returns, so if registration throws, a later call tries
		// again.
		initialized = true;
	}

	/**
	 * Falls back to the vanilla fishing rod so the tab still has an icon when the signature rod id
	 * is not registered.
	 */
	private static Item registeredRodForIcon() {
		return BuiltInRegistries.ITEM.getOptional(ModIds.id(ModItems.SIGNATURE_FISHING_ROD_ID))
			.orElse(Items.FISHING_ROD);
	}

	private static List<Item> orderedItems() {
		// Capacity is one slot per catch item plus one for the rod.
		List<Item> items = new ArrayList<>(ModItems.catchItems().size() + 1);
		// The rod is inserted first so it leads the tab, and the set drops any item added a second
		// time.
		Set<Item> uniqueItems = new LinkedHashSet<>();
		var registeredRod = BuiltInRegistries.ITEM.getOptional(ModIds.id(ModItems.SIGNATURE_FISHING_ROD_ID));
		if (registeredRod.isPresent()) {
			uniqueItems.add(registeredRod.orElseThrow());
		} else {
			Reelbound.LOGGER.error("Reelbound creative tab is missing registered item id {}",
				ModIds.id(ModItems.SIGNATURE_FISHING_ROD_ID));
		}

		// Definition counts include duplicates and definitions rejected later, so definitionCounts
		// can be higher than includedCounts.
		List<CatchDefinition> definitions = CatchRegistry.all();
		Map<CatchCategory, Integer> definitionCounts = new EnumMap<>(CatchCategory.class);
		Map<CatchCategory, Integer> includedCounts = new EnumMap<>(CatchCategory.class);
		Set<Identifier> seenItemIds = new HashSet<>();
		Set<Identifier> definedItemIds = new HashSet<>();
		for (CatchDefinition definition : definitions) {
			definitionCounts.merge(definition.category(), 1, Integer::sum);
			definedItemIds.add(definition.itemReference());
			if (!seenItemIds.add(definition.itemReference())) {
				Reelbound.LOGGER.error("Duplicate Reelbound catch item reference in creative catalog: {}",
					definition.itemReference());
			}
		}

		// Registered catch items with no definition are only reported, never added, because
		// addCategory walks definitions alone; sorting keeps the logged list stable.
		List<Identifier> missingDefinitions = ModItems.catchItems().keySet().stream()
			.map(ModIds::id)
			.filter(itemId -> !definedItemIds.contains(itemId))
			.sorted()
			.toList();
		if (!missingDefinitions.isEmpty()) {
			Reelbound.LOGGER.error("Registered Reelbound catch items missing CatchRegistry definitions: {}",
				missingDefinitions);
		}

		// Each rarity pass scans every definition again, so the order is rarity first and registry
		// order second.
		for (CatchRarity rarity : CatchRarity.values()) {
			addCategory(definitions, CatchCategory.FISH, rarity, uniqueItems, includedCounts);
		}
		for (CatchRarity rarity : CatchRarity.values()) {
			addCategory(definitions, CatchCategory.TREASURE, rarity, uniqueItems, includedCounts);
		}

		items.addAll(uniqueItems);
		// The expected totals of 40 fish and 6 treasure add up to the 46 catch ids that ModItems
		// registers.
		reportCatalogMismatch(CatchCategory.FISH, 40, definitionCounts, includedCounts);
		reportCatalogMismatch(CatchCategory.TREASURE, 6, definitionCounts, includedCounts);

		return List.copyOf(items);
	}

	/**
	 * Adds the valid definitions that match both the category and the rarity, counting each newly
	 * added item against its category.
	 */
	private static void addCategory(
		List<CatchDefinition> definitions,
		CatchCategory category,
		CatchRarity rarity,
		Set<Item> uniqueItems,
		Map<CatchCategory, Integer> includedCounts
	) {
		for (CatchDefinition definition : definitions) {
			if (definition.category() != category || definition.rarity() != rarity) {
				continue;
			}

			var registered = BuiltInRegistries.ITEM.getOptional(definition.itemReference());
			if (registered.isEmpty()) {
				Reelbound.LOGGER.error("Reelbound creative tab cannot include unregistered catch item {}",
					definition.itemReference());
				continue;
			}

			Item item = registered.orElseThrow();
			String registeredCatchId = ModItems.catchItemId(item);
			// A definition passes only if its id equals its item reference, the reference is in
			// the mod namespace, the resolved item is one of ModItems' catch items, and that
			// item's map key equals the reference path. For example, a reference with path "roach"
			// that resolves to the item stored under "roach" passes, while a minecraft namespace
			// reference fails.
			if (!definition.id().equals(definition.itemReference())
				|| !definition.itemReference().getNamespace().equals("reelbound-glf253ba")
				|| registeredCatchId == null
				|| !registeredCatchId.equals(definition.itemReference().getPath())) {
				Reelbound.LOGGER.error(
					"Catch definition {} does not resolve to its genuine registered Reelbound catch item {}",
					definition.id(),
					definition.itemReference()
				);
				continue;
			}

			// Only the first occurrence of an item is counted, so a duplicate lowers
			// includedCounts relative to definitionCounts.
			if (uniqueItems.add(item)) {
				includedCounts.merge(category, 1, Integer::sum);
			} else {
				Reelbound.LOGGER.error("Duplicate Reelbound item in creative tab catalog: {}",
					definition.itemReference());
			}
		}
	}

	/**
	 * Both counts must equal the expected total. For example, 40 fish definitions with one
	 * unregistered item gives 40 and 39, which logs the mismatch.
	 */
	private static void reportCatalogMismatch(
		CatchCategory category,
		int expected,
		Map<CatchCategory, Integer> definitionCounts,
		Map<CatchCategory, Integer> includedCounts
	) {
		int definitions = definitionCounts.getOrDefault(category, 0);
		int included = includedCounts.getOrDefault(category, 0);
		if (definitions != expected || included != expected) {
			Reelbound.LOGGER.error(
				"Reelbound creative catalog mismatch for {}: {} definitions, {} registered unique items; expected {}."
					+ " Missing or duplicate ids are logged above.",
				category.path(),
				definitions,
				included,
				expected
			);
		} else {
			Reelbound.LOGGER.info("Reelbound creative catalog includes {} registered {} items in rarity order.",
				included, category.path());
		}
	}
}
