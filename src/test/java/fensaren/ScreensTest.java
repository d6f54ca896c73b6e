/*
 * Drives each mod screen with console lines at the fixed GUI size. It checks the printed screen
 * text, the open screen's class and the profile. The key test maps M, K, J, N and B to their
 * screens and checks that keys do nothing while a screen is open. The control tests click through
 * the dashboard, storage, shop and collection screens, including their way back to the dashboard.
 * The session tests send requests with a closed screen's session id or a random one. No screen may
 * reopen, and the open one must close.
 */
package fensaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import fensaren.fishing.CatchRegistry;
import fensaren.networking.CollectionDetailPayload;
import fensaren.networking.CollectionRequestPayload;
import fensaren.networking.DashboardRequestPayload;
import fensaren.networking.ShopRequestPayload;
import fensaren.networking.StorageRequestPayload;
import fensaren.ui.CollectionScreen;
import fensaren.ui.DashboardScreen;
import fensaren.ui.FisherSaleScreen;
import fensaren.ui.ShopScreen;
import fensaren.ui.StorageScreen;

/**
 * The key bindings and the dashboard, storage, shop and collection screens, driven by console lines
 * at the launcher's GUI size (427x240), with clicks on the controls the screens draw there.
 */
class ScreensTest extends ScreenGameTest {
    @Test
    void eachKeyOpensItsScreenAndNoKeyActsWhileAScreenIsOpen() {
        // keys and screens are matched by position, so each key's expected screen sits at the same
        // index.
        String[] keys = {"M", "K", "J", "N", "B"};
        List<Class<?>> screens = List.of(DashboardScreen.class, StorageScreen.class, FisherSaleScreen.class,
                CollectionScreen.class, ShopScreen.class);
        for (int i = 0; i < keys.length; i++) {
            act("key " + keys[i]);
            assertInstanceOf(screens.get(i), screen(), "key " + keys[i]);
            // (i + 1) % keys.length presses the next key, wrapping from B back to M, while the
            // screen is open; the screen must not change.
            act("key " + keys[(i + 1) % keys.length]);
            assertInstanceOf(screens.get(i), screen(), "a key with " + keys[i] + "'s screen open");
            act("esc");
            assertNull(screen());
        }
    }

    @Test
    void dashboardPagesAndControls() {
        act("key M");
        String rodInfo = act("click 60 130");
        // A fresh profile shows rod level 1, and 72.00% matches the rarity odds at Chance level 0
        // that the rules test checks.
        assertTrue(rodInfo.contains("\"Rod level 1\"") && rodInfo.contains("\"72.00%\"") && rodInfo.contains("\"0.01%\""), rodInfo);
        assertTrue(act("click 60 190", "click 190 130").contains("\"Rod Upgrades\""));

        // Enter buys the focused upgrade (Chance); a click on a card buys one the server marked available.
        assertTrue(act("enter").contains("Cannot purchase chance: you need 50 Pearls but have 0."));
        profile().setPearls(100);
        assertTrue(act("enter").contains("chance upgraded to level 1."));
        assertTrue(act("enter").contains("Cannot purchase chance: rod level is 1; next upgrade level is 2."));
        assertTrue(act("click 100 118").contains("expertise upgraded to level 1."));
        profile().setRodLevel(50);
        profile().setAppraisalLevel(50);
        // After tab the focused upgrade is Appraisal, and level 50 is refused as the limit even at
        // rod level 50.
        assertTrue(act("tab", "enter").contains("Cannot purchase appraisal: upgrade level is already 50."));
        // Pearls end at 30, so Expertise cost 100 - 50 - 30 = 20, and the refused Appraisal cost
        // nothing.
        assertEquals(30, profile().getPearls());
        assertEquals(1, profile().getChanceLevel());
        assertEquals(1, profile().getExpertiseLevel());

        // The same button toggles: the first click equips and fills the off-hand, and the second
        // stores the rod and empties it.
        String equipped = act("click 60 190", "click 300 105");
        assertTrue(equipped.contains("\"Status: Equipped\"") && equipped.contains("\"Store Rod\""), equipped);
        assertFalse(game.player().getOffhandItem().isEmpty());
        assertTrue(act("click 300 105").contains("\"Status: Stored\""));
        assertTrue(game.player().getOffhandItem().isEmpty());

        // The nav buttons, each screen's Back to Menu returning here.
        act("click 300 130");
        assertInstanceOf(ShopScreen.class, screen());
        // The shop and storage screens go back with a click at 350 25, while the collection
        // screen's Back to Menu sits at 340 215.
        act("click 350 25", "click 60 150");
        assertInstanceOf(StorageScreen.class, screen());
        act("click 350 25", "click 190 150");
        assertInstanceOf(CollectionScreen.class, screen());
        act("click 340 215");
        assertInstanceOf(DashboardScreen.class, screen());
        act("click 300 150");
        assertInstanceOf(FisherSaleScreen.class, screen());
    }

    @Test
    void storageControls() {
        game.run("give minecraft:stick 10");
        game.run("give minecraft:dirt 64");
        game.run("give reelbound-glf253ba:reelbound_cod");
        act("key K");
        // Selection mode: the stick (inventory slot 0) goes to storage, the rest stays.
        assertTrue(act("click 44 88", "click 120 190").contains("\"Items moved.\""));
        assertTrue(slot(0).isEmpty());
        assertEquals(Items.DIRT, slot(1).getItem());
        // All mode: everything else follows.
        act("click 200 190", "click 120 190");
        // The stick, the dirt and the cod make three stored stacks once all mode moves the rest.
        assertEquals(3, profile().getStorageContents().size());
        assertTrue(slot(1).isEmpty() && slot(2).isEmpty());
        // Sort puts the catch first.
        assertTrue(act("click 260 190").contains("\"Storage sorted.\""));
        // Only the registry path is compared, so the item's namespace is not checked.
        assertEquals("reelbound_cod", BuiltInRegistries.ITEM.getKey(profile().getStorageContents().get(0).getItem()).getPath());
        // Back to selection mode: storage slot 1 (the stick) comes back.
        act("click 200 190", "click 263 88", "click 50 190");
        assertEquals(Items.STICK, slot(0).getItem());
        assertEquals(2, profile().getStorageContents().size());
        // All mode to the inventory.
        act("click 200 190", "click 50 190");
        assertTrue(profile().getStorageContents().isEmpty());

        // Expanding storage costs Pearls. With none it is refused; with 100 it succeeds and leaves
        // 60, so one page costs 40.
        assertTrue(act("click 350 190").contains("\"Not enough Pearls.\""));
        profile().setPearls(100);
        String bought = act("click 350 190");
        assertTrue(bought.contains("\"Storage expanded by one page.\"") && bought.contains("\"Page 1 / 2\""), bought);
        assertEquals(60, profile().getPearls());
        // The two page buttons move between pages 1 and 2 of the expanded storage.
        assertTrue(act("click 290 139").contains("\"Page 2 / 2\""));
        assertTrue(act("click 130 139").contains("\"Page 1 / 2\""));
        act("click 350 25");
        assertInstanceOf(DashboardScreen.class, screen());
    }

    @Test
    void shopControls() {
        profile().setPearls(100);
        act("key B");
        assertTrue(act("click 40 60").contains("\"Miscellaneous\""));
        assertTrue(act("click 270 60").contains("\"Resources\""));
        String searched = act("click 350 60", "type str");
        // Typing str keeps String and drops Stick; three backspaces clear the query, and Stick
        // returns.
        assertTrue(searched.contains("\"String\"") && !searched.contains("\"Stick\""), searched);
        assertTrue(act("backspace", "backspace", "backspace").contains("\"Stick\""));

        // Stick: +10, +10, −, −10, +10 gives 20.
        String chosen = act("click 100 100", "click 244 190", "click 244 190", "click 135 190", "click 105 190", "click 244 190");
        assertTrue(chosen.contains("\"20\"") && chosen.contains("\"Buy\""), chosen);
        assertTrue(act("click 330 190").contains("\"Purchase complete.\""));
        assertEquals(Items.STICK, slot(0).getItem());
        assertEquals(20, slot(0).getCount());
        // Twenty sticks cost 100 - 80 = 20 Pearls, one each.
        assertEquals(80, profile().getPearls());
        // String, 3 Pearls each: 31 cost 93.
        assertTrue(act("click 300 100", "click 244 190", "click 244 190", "click 244 190", "click 330 190").contains("\"Not enough Pearls.\""));
        // The refused buy leaves 80 Pearls and slot 1 empty, so nothing was delivered.
        assertEquals(80, profile().getPearls());
        assertTrue(slot(1).isEmpty());

        // The wheel moves one row (two cards); the scroll bar jumps to the end and drags back.
        String scrolled = act("scroll 100 100 -1");
        assertTrue(scrolled.contains("\"Leather\"") && !scrolled.contains("\"Stick\""), scrolled);
        // A click on the scroll bar at 405 151 shows the last card, and the drag up to 79 brings
        // Stick back.
        String end = act("click 405 151");
        assertTrue(end.contains("\"Nautilus Shell\""), end);
        assertTrue(act("drag 405 79").contains("\"Stick\""));
        act("click 350 25");
        assertInstanceOf(DashboardScreen.class, screen());
    }

    @Test
    void collectionControls() {
        // One catch is marked obtained so that the obtained status filter has something to show.
        profile().addObtainedCatchId(CatchRegistry.all().get(0).id().toString());
        String grid = act("key N");
        assertTrue(grid.contains("\"1 / 46\"") && grid.contains("\"Cod\""), grid);
        String searched = act("click 100 55", "type perch");
        assertTrue(searched.contains("\"European Perch\"") && !searched.contains("\"Cod\""), searched);
        // After this click the search box shows its placeholder text again, so the query is gone.
        assertTrue(act("click 300 105").contains("\"Search catches...\""));
        // Category: treasure; rarity: seafoam (nothing left); then status: obtained.
        String treasure = act("click 100 80", "click 100 137");
        assertTrue(treasure.contains("\"Treasure\"") && !treasure.contains("\"Cod\""), treasure);
        assertTrue(act("click 300 80", "click 300 65").contains("\"No catches match these filters.\""));
        String obtained = act("click 300 105", "click 100 105", "click 100 145");
        assertTrue(obtained.contains("\"Cod\"") && !obtained.contains("\"Salmon\""), obtained);
        String scrolled = act("click 300 105", "scroll 200 150 -1");
        assertTrue(scrolled.contains("\"Pufferfish\"") && !scrolled.contains("\"Cod\""), scrolled);

        // A card opens its detail; scrolled down, the biome selector lists its habitats.
        assertTrue(act("click 200 150").contains("\"European Perch\""));
        String biomes = act("scroll 200 150 -1", "scroll 200 150 -1", "scroll 200 150 -1", "click 200 175");
        assertTrue(biomes.contains("\"Birch Forest\"") && biomes.contains("\"Dark Forest\""), biomes);
        act("click 200 165");
        // Clicking a biome in the opened list switches the detail to index 1.
        assertEquals(1, ((CollectionDetailPayload) field(screen(), "detail")).biomeIndex());
        // Esc leaves the detail for the grid instead of closing the screen.
        assertTrue(act("esc").contains("\"Scroll to browse the catches\""));
        act("click 340 215");
        assertInstanceOf(DashboardScreen.class, screen());
    }

    @Test
    void escClosesEachScreenAndEndsItsSession() {
        check("M", id -> new DashboardRequestPayload(id, 100, DashboardRequestPayload.REFRESH, 0));
        check("K", id -> new StorageRequestPayload(id, 100, 0, 0, List.of()));
        check("B", id -> new ShopRequestPayload(id, 100, "stick", 1, true, false, false));
        check("N", id -> new CollectionRequestPayload(id, 100, 0, -1, -1));
    }

    /** A refresh for the session reaches the server while it is open, and none after Esc. */
    private void check(String key, Function<UUID, CustomPacketPayload> refresh) {
        act("key " + key);
        Screen open = screen();
        // The session id is read before Esc, because session() reads a field of the open screen,
        // and after Esc there is none.
        UUID id = session();
        act("esc");
        assertNull(screen(), "key " + key);
        send(refresh.apply(id));
        assertNull(screen(), "a request after Esc on " + open.getClass().getSimpleName());
    }

    @Test
    void theServerClosesTheMatchingScreen() {
        // Only the dashboard, storage and shop screens are checked for closing when the player
        // dies.
        for (String key : new String[] {"M", "K", "B"}) {
            act("key " + key);
            Screen open = screen();
            act("die");
            assertNull(screen(), "death with " + open.getClass().getSimpleName() + " open");
        }
        // A request naming another session: the server ends the session and closes the screen.
        act("key M");
        // A random UUID does not match the open dashboard's session, so the server ends it and
        // closes the screen; the shop is checked the same way.
        send(new DashboardRequestPayload(UUID.randomUUID(), 1, DashboardRequestPayload.REFRESH, 0));
        assertNull(screen());
        act("key B");
        send(new ShopRequestPayload(UUID.randomUUID(), 1, "stick", 1, true, false, false));
        assertNull(screen());
    }
}
