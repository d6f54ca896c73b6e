/*
 * Checks the rules of selling catches to the fisher: how catches become cards, how prices follow
 * the caught biome and the appraisal level, and that a quote moves nothing. It also checks that a
 * changed selection or changed catches need a new quote, and that request packets built by hand
 * are refused. Screens are opened through FisherTest.openWith and driven with its click strings.
 * The first REVIEW click asks the server for a quote. A second REVIEW on an unchanged quote
 * confirms it, and each click is followed by a short wait for the server's reply.
 */
package fensaren;

import static fensaren.FisherTest.REVIEW;
import static fensaren.FisherTest.SELECT_ALL;
import static fensaren.FisherTest.caught;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import fensaren.fishing.BiomeCatchEconomy;
import fensaren.fishing.CatchRegistry;
import fensaren.networking.FisherSaleRequestPayload;
import fensaren.networking.FisherSaleRequestPayload.Line;
import fensaren.registry.ModItems;
import fensaren.ui.FisherSaleScreen;

/** The rules of a sale to the fisher, seen through the sale screen and its outcome. */
class FisherSaleRulesTest extends GameTest {
    private String open(ItemStack... stacks) {
        return FisherTest.openWith(this, stacks);
    }

    private String screen() {
        // One tick lets the screen draw its latest state before `screen` prints it.
        game.tick(1);
        return game.run("screen");
    }

    /**
     * Selects every card, asks for a quote, then confirms it; returns the confirm output together
     * with what arrives during the wait after it, where the sale message shows up.
     */
    private String sellAll() {
        game.run(SELECT_ALL);
        game.run(REVIEW);
        game.run("wait 0.2");
        return game.run(REVIEW) + game.run("wait 0.2");
    }

    @Test
    void catchesAreGroupedByItemAndComponentsAcrossInventoryAndStorage() {
        ServerPlayer player = game.player();
        // Four forest cod in storage join the inventory stacks.
        profile().setStorageContents(List.of(caught("reelbound_cod", "minecraft:forest", 4)));
        // A stick in slot 5 is not a catch and must not show up on any card.
        player.getInventory().setItem(5, new ItemStack(Items.STICK, 3));
        // Forest cod from slots holding 2 and 3 plus 4 from storage make 9 on one card; the river
        // cod is 1 on another; the 7 plain cod, with no caught biome, form a third group.
        String screen = open(caught("reelbound_cod", "minecraft:forest", 2), caught("reelbound_cod", "minecraft:river", 1),
                new ItemStack(ModItems.catchItem("reelbound_cod"), 7), caught("reelbound_cod", "minecraft:forest", 3));
        // Forest cod from two slots and storage make the first card, river cod the second.
        assertTrue(screen.contains("\"0 / 9\"") && screen.contains("\"Forest\""), screen);
        assertTrue(screen.contains("\"0 / 1\"") && screen.contains("\"River\""), screen);
        assertTrue(!screen.contains("stick"), screen);
        // A plain cod (no caught biome) is a group of its own, priced at its best location.
        game.run("scroll 200 100 -1");
        // The plain cod card shows 0 / 7, priced at the catch's best sell value.
        String plain = screen();
        var definition = CatchRegistry.definitionForItem(ModItems.catchItem("reelbound_cod")).orElseThrow();
        assertTrue(plain.contains("\"0 / 7\"") && plain.contains("\"Base value: " + BiomeCatchEconomy.maxSellValue(definition)
                + "\""), plain);
    }

    @Test
    void pricesFollowTheCaughtBiomeAndTheAppraisalLevel() {
        // Rod level and appraisal are both set to 15 before pricing.
        profile().setRodLevel(15);
        profile().setAppraisalLevel(15);
        long forest = FisherTest.baseValue("reelbound_cod", "minecraft:forest");
        long river = FisherTest.baseValue("reelbound_cod", "minecraft:river");
        var definition = CatchRegistry.definitionForItem(ModItems.catchItem("reelbound_cod")).orElseThrow();
        long best = BiomeCatchEconomy.maxSellValue(definition);
        // Forest and river cod must differ, or the test could not tell whether the price follows
        // the biome.
        assertTrue(forest != river);
        // A biome the catch is not found in counts as its best location.
        open(caught("reelbound_cod", "minecraft:forest", 2), caught("reelbound_cod", "minecraft:river", 3),
                caught("reelbound_cod", "minecraft:desert", 1));
        // Appraisal 15 adds 7.5% of the base price, rounded down.
        long total = 2 * (forest + forest * 15 / 200) + 3 * (river + river * 15 / 200) + best + best * 15 / 200;
        assertTrue(sellAll().contains("Sold to the Fisher for " + total + " Pearls."));
        // Pearls start at 0, so the balance must equal the total.
        assertEquals(total, profile().getPearls());
    }

    @Test
    void aQuoteMovesNothingAndAChangedSelectionNeedsANewOne() {
        ServerPlayer player = game.player();
        open(caught("roach", "minecraft:swamp", 4));
        game.run(SELECT_ALL);
        game.run(REVIEW);
        game.run("wait 0.2");
        // After the quote, the confirm button shows, yet the stack and the pearls are unchanged.
        assertTrue(screen().contains("\"Confirm Sale\""));
        assertEquals(4, player.getInventory().getItem(0).getCount());
        assertEquals(0, profile().getPearls());

        // One fewer after the quote: the next click asks for a new quote instead of selling.
        game.run(FisherTest.MINUS);
        game.run(REVIEW);
        game.run("wait 0.2");
        assertTrue(screen().contains("\"Confirm Sale\""));
        assertEquals(4, player.getInventory().getItem(0).getCount());
        game.run(REVIEW);
        game.run("wait 0.2");
        // The second REVIEW after the change sells the 3 selected, leaving 4 - 3 = 1 and paying 3
        // times the swamp price.
        assertEquals(1, player.getInventory().getItem(0).getCount());
        assertEquals(3 * FisherTest.baseValue("roach", "minecraft:swamp"), profile().getPearls());
    }

    @Test
    void confirmChecksTheCatchesAgainAndTakesInventoryBeforeStorage() {
        ServerPlayer player = game.player();
        Inventory inventory = player.getInventory();
        // Ten roach in storage plus 16 in slot 0 make 26 on one card.
        profile().setStorageContents(List.of(caught("roach", "minecraft:swamp", 10)));
        open(caught("roach", "minecraft:swamp", 16));
        game.run(SELECT_ALL);
        game.run(REVIEW);
        game.run("wait 0.2");
        // A quoted stack whose components changed is refused.
        inventory.setItem(0, caught("roach", "minecraft:mangrove_swamp", 16));
        game.run(REVIEW);
        game.run("wait 0.2");
        assertEquals(0, profile().getPearls());
        // Storage keeps its 10, so nothing was taken from it either.
        assertEquals(10, profile().getStorageContents().get(0).getCount());

        // A stack moved to another slot is still the same catch; 20 sold take 16 from it, then 4 from storage.
        inventory.setItem(0, ItemStack.EMPTY);
        inventory.setItem(7, caught("roach", "minecraft:swamp", 16));
        // A new interaction rebuilds the list with the stack now in slot 7; selecting the first
        // card and pressing PLUS_TEN twice selects 20.
        game.run("interact");
        game.run("wait 0.2");
        game.run(FisherTest.FIRST_CARD);
        game.run(FisherTest.PLUS_TEN);
        game.run(FisherTest.PLUS_TEN);
        game.run(REVIEW);
        game.run("wait 0.2");
        // The stack moves from slot 7 to slot 3 after the quote; the confirm still matches it by
        // item and components.
        inventory.setItem(3, inventory.getItem(7));
        inventory.setItem(7, ItemStack.EMPTY);
        game.run(REVIEW);
        game.run("wait 0.2");
        // The 16 in slot 3 go first, then 4 from storage: 10 - 4 leaves 6.
        assertTrue(inventory.getItem(3).isEmpty());
        assertEquals(6, profile().getStorageContents().get(0).getCount());
        assertEquals(20 * FisherTest.baseValue("roach", "minecraft:swamp"), profile().getPearls());
    }

    @Test
    void forgedRequestLinesAreRefused() throws ReflectiveOperationException {
        ServerPlayer player = game.player();
        open(caught("roach", "minecraft:swamp", 5));
        // The open screen's private session id is read by reflection so the packets below can name
        // the live session.
        var field = FisherSaleScreen.class.getDeclaredField("sessionId");
        field.setAccessible(true);
        UUID session = (UUID) field.get(game.client().screen);
        UUID fisher = FisherTest.fishers(player.level()).get(0).getUUID();
        ItemStack roach = caught("roach", "minecraft:swamp", 1);
        // Each list breaks one rule (as used here, a line's first number is the card and the
        // second the count): card 1 where only card 0 exists, a count of 0, 6 out of 5, card 0
        // named twice, and a stack whose caught biome does not match the card.
        for (List<Line> lines : List.of(List.of(new Line(1, 1, roach)), List.of(new Line(0, 0, roach)),
                List.of(new Line(0, 6, roach)), List.of(new Line(0, 1, roach), new Line(0, 1, roach)),
                List.of(new Line(0, 1, caught("roach", "minecraft:mangrove_swamp", 1))))) {
            ClientPlayNetworking.send(new FisherSaleRequestPayload(fisher, session, true, false, lines));
            game.run("wait 0.2");
            // Every one of these requests leaves all 5 roach in place; the lines are printed if
            // one does not.
            assertEquals(5, player.getInventory().getItem(0).getCount(), lines.toString());
        }
        // The same packet with a valid line for 2 does sell, so the refusals above come from the
        // lines alone.
        ClientPlayNetworking.send(new FisherSaleRequestPayload(fisher, session, true, false, List.of(new Line(0, 2, roach))));
        game.run("wait 0.2");
        assertEquals(3, player.getInventory().getItem(0).getCount());
    }
}
