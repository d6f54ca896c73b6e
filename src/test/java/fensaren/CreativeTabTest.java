/*
 * Reads the Reelbound creative tab from the console's creative listing and checks its order: the
 * rod first, then the catches, sorted by category and then rarity. Every entry after the rod has
 * to map back to a catch definition, and their count must match the catch registry.
 */
package fensaren;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

import fensaren.fishing.CatchDefinition;
import fensaren.fishing.CatchRegistry;

class CreativeTabTest extends GameTest {
    @Test
    void tabListsTheRodThenFishThenTreasuresInRarityOrder() {
        String printed = game.run("creative");
        // From the tab's header onward; its entries are the indented lines right after the header,
        // and the first word of each line is the item id.
        String tab = printed.substring(printed.indexOf("tab Reelbound:"));
        List<String> ids = Arrays.stream(tab.split("\n")).skip(1).takeWhile(line -> line.startsWith("  "))
                .map(line -> line.trim().split(" ")[0]).toList();
        assertEquals("reelbound-glf253ba:reelbound_signature_fishing_rod", ids.get(0));
        List<CatchDefinition> catches = ids.subList(1, ids.size()).stream()
                .map(id -> CatchRegistry.definitionForItem(BuiltInRegistries.ITEM.getValue(Identifier.parse(id))).orElseThrow())
                .toList();
        // The count must equal the registry's size, so the tab holds as many catch entries as
        // there are catches.
        assertEquals(CatchRegistry.all().size(), catches.size());
        Comparator<CatchDefinition> order = Comparator.comparing(CatchDefinition::category)
                .thenComparing(CatchDefinition::rarity);
        // Sorting by category, then rarity, must leave the list unchanged; sorted is stable on
        // this ordered stream, so entries with equal keys may come in any order.
        assertEquals(catches.stream().sorted(order).toList(), catches);
    }
}
