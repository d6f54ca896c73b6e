/*
 * Covers the fisher from summon to sale: placement beside water and its idle lease, opening the
 * sale screen by interaction or the J key, choosing counts, quoting and confirming, refused sales,
 * and the entity's texture. Its static click strings and helpers are shared with the sale rules
 * tests. The helpers build catch stacks with caught-biome data, find fisher entities, and price a
 * catch by biome. openWith keeps a fixed order: summon, then add the stacks, then interact, wait
 * and tick, so the listing already holds the new stacks.
 */
package fensaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import fensaren.entity.FisherEntity;
import fensaren.fishing.BiomeCatchEconomy;
import fensaren.fishing.CatchRegistry;
import fensaren.networking.FisherSaleRequestPayload;
import fensaren.registry.ModItems;
import fensaren.ui.DashboardScreen;
import fensaren.ui.FisherSaleScreen;

/** The fisher as the launcher joins it: summon, open, sell, refusals, drawing. */
class FisherTest extends GameTest {
    // Screen coordinates of the sale screen at the launcher's GUI size.
    static final String FIRST_CARD = "click 60 100";
    static final String SECOND_CARD = "click 243 100";
    /**
     * The count buttons act on the selected card, so a card is clicked before any of them.
     */
    static final String MINUS_TEN = "click 172 205";
    static final String MINUS = "click 200 205";
    static final String PLUS = "click 268 205";
    static final String PLUS_TEN = "click 295 205";
    static final String REVIEW = "click 350 205";
    /**
     * SELECT_ALL sets every card to its full count.
     */
    static final String SELECT_ALL = "click 170 40";
    static final String BACK = "click 60 40";

    /** A catch stack with the caught-biome data the mod writes when it rewards a catch. */
    static ItemStack caught(String id, String biome, int count) {
        ItemStack stack = new ItemStack(ModItems.catchItem(id), count);
        // markCaught writes the caught-biome data that the sale screen's grouping and pricing
        // read; orElseThrow requires the id to be a registered catch.
        BiomeCatchEconomy.markCaught(stack, CatchRegistry.definitionForItem(stack.getItem()).orElseThrow(),
                Identifier.parse(biome));
        return stack;
    }

    static List<FisherEntity> fishers(Level level) {
        // Scans every entity in the level and returns an unmodifiable snapshot, so a later state
        // needs a fresh call.
        return level.getAllEntities().stream()
                .filter(FisherEntity.class::isInstance).map(FisherEntity.class::cast).toList();
    }

    /** Summons a fisher, gives the stacks and opens its sale screen. */
    static String openWith(GameTest test, ItemStack... stacks) {
        // The fisher comes first so that the interaction has one to find.
        test.game.run("/rb menu summonfisher");
        for (ItemStack stack : stacks) {
            // Inventory.add puts each stack into a free slot; tests that read slot 0 rely on the
            // first stack landing there.
            test.game.player().getInventory().add(stack);
        }
        test.game.run("interact");
        // The wait lets the server's reply open the screen, and the tick draws a frame for
        // `screen` to print.
        test.game.run("wait 0.2");
        test.game.tick(1);
        return test.game.run("screen");
    }

    @Test
    void summonPlacesOneFisherBesideWaterUntilItsLeaseRunsOut() {
        assertTrue(game.run("/rb menu summonfisher").contains("[chat] A Fisher has arrived by the water."));
        Level level = game.player().level();
        List<FisherEntity> summoned = fishers(level);
        assertEquals(1, summoned.size());
        // The block under the fisher must be solid, and the block south of that must hold water.
        BlockPos ground = summoned.get(0).blockPosition().below();
        assertTrue(level.getBlockState(ground).isSolid());
        assertTrue(level.getFluidState(ground.south()).is(FluidTags.WATER));

        // A second summon in range reuses it.
        assertTrue(game.run("/rb menu summonfisher").contains("A Fisher has arrived"));
        assertEquals(summoned, fishers(level));

        // Idle for five minutes, its lease runs out.
        game.tick(5995);
        assertFalse(summoned.get(0).isRemoved());
        game.tick(10);
        assertTrue(summoned.get(0).isRemoved());
        assertTrue(fishers(level).isEmpty());

        // No water is in range around 100.5, 64, 100.5, so the summon is refused and nothing
        // spawns.
        game.player().setPos(100.5, 64, 100.5);
        assertTrue(game.run("/rb menu summonfisher").contains("[chat] No suitable water nearby."));
        assertTrue(fishers(level).isEmpty());
    }

    @Test
    void interactAndKeyJOpenTheSaleScreenListingInventoryAndStorage() {
        profile().setStorageContents(List.of(caught("reelbound_cod", "minecraft:forest", 1)));
        // Appraisal 40 adds 40 / 200, a fifth of the base: a base of 50 would show + 10 and a
        // total of 60.
        profile().setRodLevel(40);
        profile().setAppraisalLevel(40);
        String screen = openWith(this, caught("reelbound_cod", "minecraft:forest", 2),
                caught("roach", "minecraft:swamp", 1));
        assertTrue(screen.contains("screen: FisherSaleScreen"), screen);
        long cod = baseValue("reelbound_cod", "minecraft:forest");
        long roach = baseValue("roach", "minecraft:swamp");
        // Two in the inventory and one in storage make one card; appraisal 40 adds a fifth.
        for (String text : List.of("\"Cod\"", "\"0 / 3\"", "\"Base value: " + cod + "\"", "\"+ " + cod / 5 + " Pearls\"",
                "\"Total: " + (cod + cod / 5) + " Pearls\"", "\"Forest\"", "\"Roach\"", "\"0 / 1\"",
                "\"Base value: " + roach + "\"", "\"Swamp\"")) {
            assertTrue(screen.contains(text), text + " in\n" + screen);
        }

        // Escape closes the screen; the wait lets the close complete.
        game.run("esc");
        game.run("wait 0.2");
        assertNull(game.client().screen);
        // Far from any fisher, J opens the same list (openDirect).
        game.player().setPos(100.5, 64, 100.5);
        game.run("key J");
        game.run("wait 0.2");
        assertTrue(screen().contains("\"0 / 3\""));
    }

    /** What the open screen draws on the next frame. */
    String screen() {
        game.tick(1);
        return game.run("screen");
    }

    /**
     * The price of one catch caught in that biome, before any appraisal bonus.
     */
    static long baseValue(String id, String biome) {
        return BiomeCatchEconomy.sellValue(CatchRegistry.definitionForItem(ModItems.catchItem(id)).orElseThrow(),
                Identifier.parse(biome));
    }

    @Test
    void selectReviewAndConfirmSellsForPearls() {
        openWith(this, caught("reelbound_cod", "minecraft:river", 12), caught("roach", "minecraft:swamp", 2));
        // The first card goes to 10 of 12; a second PLUS_TEN stops at 12, so MINUS leaves 11;
        // MINUS_TEN goes to 1 and PLUS brings it to 2.
        game.run(FIRST_CARD);
        game.run(PLUS_TEN);
        assertTrue(screen().contains("\"10 / 12\""));
        game.run(PLUS_TEN);
        game.run(MINUS);
        assertTrue(screen().contains("\"11 / 12\""));
        game.run(MINUS_TEN);
        game.run(PLUS);
        assertTrue(screen().contains("\"2 / 12\""));
        // SELECT_ALL sets both cards to full, then the second card drops to 1 of its 2 roach.
        game.run(SELECT_ALL);
        game.run(SECOND_CARD);
        game.run(MINUS);

        game.run(REVIEW);
        game.run("wait 0.2");
        String quoted = screen();
        assertTrue(quoted.contains("\"Confirm Sale\"") && quoted.contains("Check the total"), quoted);
        // The first REVIEW only quotes: no pearls yet.
        assertEquals(0, profile().getPearls());

        // Twelve river cod plus one swamp roach, with no appraisal bonus.
        long total = 12 * baseValue("reelbound_cod", "minecraft:river") + baseValue("roach", "minecraft:swamp");
        // The second REVIEW confirms; the sale message comes on the action bar and the screen
        // closes.
        String sold = game.run(REVIEW) + game.run("wait 0.2");
        assertTrue(sold.contains("[action bar] Sold to the Fisher for " + total + " Pearls."), sold);
        assertNull(game.client().screen);
        String inventory = game.run("inv");
        assertFalse(inventory.contains("reelbound_cod"), inventory);
        // The unsold roach stays, and the pearls equal the total.
        assertTrue(inventory.contains("roach x1") && inventory.contains("pearls: " + total), inventory);
    }

    @Test
    void backReturnsToTheDashboardAndEscCloses() {
        openWith(this, caught("reelbound_cod", "minecraft:river", 1));
        // BACK swaps the sale screen for the dashboard.
        game.run(BACK);
        game.run("wait 0.2");
        assertTrue(game.client().screen instanceof DashboardScreen);
        game.run("esc");
        // After escaping the dashboard, interacting again opens the sale screen directly.
        game.run("interact");
        game.run("wait 0.2");
        assertTrue(game.client().screen instanceof FisherSaleScreen);
        game.run("esc");
        game.run("wait 0.2");
        assertNull(game.client().screen);
    }

    @Test
    void refusedSalesLeaveCatchesAndPearlsAlone() {
        ServerPlayer player = game.player();
        openWith(this, caught("reelbound_cod", "minecraft:river", 5));

        // The catches changed after the quote: the confirm is refused and the screen starts over.
        game.run(SELECT_ALL);
        game.run(REVIEW);
        game.run("wait 0.2");
        // Removing one cod after the quote makes the catches differ from it, so the confirm is
        // refused and the list is rebuilt at 0 / 4 with the Review button back.
        player.getInventory().getItem(0).shrink(1);
        game.run(REVIEW);
        game.run("wait 0.2");
        String screen = screen();
        assertTrue(screen.contains("\"0 / 4\"") && screen.contains("\"Review\""), screen);
        assertEquals(0, profile().getPearls());

        // A request for another session, or for a catch that is not on the list, is stale.
        UUID fisher = fishers(player.level()).get(0).getUUID();
        ItemStack cod = player.getInventory().getItem(0).copyWithCount(1);
        // A real stack of the listed cod with a random session id is treated as stale and sells
        // nothing.
        ClientPlayNetworking.send(new FisherSaleRequestPayload(fisher, UUID.randomUUID(), true, false,
                List.of(new FisherSaleRequestPayload.Line(0, 4, cod))));
        game.run("wait 0.2");
        assertEquals(4, player.getInventory().getItem(0).getCount());
        assertEquals(0, profile().getPearls());

        // Walking out of the fisher's range closes the screen.
        player.setPos(player.getX() + 8, player.getY(), player.getZ());
        game.run("wait 0.2");
        assertNull(game.client().screen);
        assertEquals(4, player.getInventory().getItem(0).getCount());
    }

    @Test
    void theFisherIsDrawnWithItsOwnTexture() {
        game.run("/rb menu summonfisher");
        // The texture line is printed on the first tick after the summon and not on the next.
        assertTrue(game.tick(1).contains(
                "[render] reelbound-glf253ba:fisher uses reelbound-glf253ba:textures/entity/fisher.png"));
        assertFalse(game.tick(1).contains("[render]"));
    }
}
