/*
 * Tests the protections around the mod's items. It uses console lines and direct menu calls to
 * check four rules. A lit furnace with a catch as input neither cooks nor burns fuel. The bound
 * rod cannot be clicked out of the server inventory menu, though client clicks are not blocked.
 * The rod cannot go inside container items, and using a catch fails.
 */
package fensaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import fensaren.items.ReelboundRodLifecycle;

class ItemProtectionTest extends GameTest {
    @Test
    void furnaceHoldingACatchSkipsItsTickWhileOtherInputSmelts() {
        game.run("give minecraft:raw_iron 1");
        game.run("give reelbound-glf253ba:roach 1");
        String smelting = game.run("furnace 0");
        assertTrue(smelting.contains("cooking 100/200, burning 1501"), smelting);
        // The same lit furnace now gets the catch: no progress, and the burn time stands still.
        String held = game.run("furnace 1");
        assertTrue(held.contains("input reelbound-glf253ba:roach x1"), held);
        assertTrue(held.contains("fuel minecraft:coal x1"), held);
        // Burning still 1501 after the second run shows no fuel was spent while the catch sat in
        // the input.
        assertTrue(held.contains("cooking 0/200, burning 1501"), held);
    }

    @Test
    void boundRodCannotBeClickedOutOfTheInventoryMenuWhileOtherStacksMove() {
        game.run("/rb menu equip");
        game.run("give minecraft:raw_iron 3");
        // Menu slot 45 is the off-hand, so an empty cursor after the pickup means the rod stayed
        // put.
        assertTrue(game.run("move 45 0 pickup").contains("cursor: minecraft:air"));
        // Button 40 in swap mode exchanges menu slot 9 with the off-hand; the rod must not leave.
        game.run("move 9 40 swap");
        // Menu slot 36 is hotbar slot 0, so ordinary stacks still move: the iron goes onto the
        // cursor, and the next click drops it into inventory slot 9.
        assertTrue(game.run("move 36 0 pickup").contains("cursor: minecraft:raw_iron x3"));
        game.run("move 9 0 pickup");
        Inventory inventory = game.player().getInventory();
        assertTrue(ReelboundRodLifecycle.isReelboundItem(inventory.getItem(Inventory.SLOT_OFFHAND)));
        assertEquals(Items.RAW_IRON, inventory.getItem(9).getItem());
        assertTrue(inventory.getItem(0).isEmpty());
    }

    @Test
    void rodOnTheCursorBlocksServerClicksAndClientClicksAreLeftAlone() {
        game.run("give minecraft:raw_iron 3");
        ServerPlayer player = game.player();
        InventoryMenu menu = new InventoryMenu(player.getInventory());
        menu.setCarried(ReelboundRodLifecycle.createOwnedRod(player.getUUID()));
        // With the rod carried, the pickup on menu slot 36 is refused: the rod stays on the cursor
        // and the iron keeps its count of 3.
        menu.clicked(36, 0, ContainerInput.PICKUP, player);
        assertTrue(ReelboundRodLifecycle.isReelboundItem(menu.getCarried()));
        assertEquals(3, player.getInventory().getItem(0).getCount());

        LocalPlayer local = game.client().player;
        local.getInventory().setItem(9, ReelboundRodLifecycle.createOwnedRod(local.getUUID()));
        InventoryMenu clientMenu = new InventoryMenu(local.getInventory());
        // The same kind of click on the client's menu is not blocked, and the rod ends up on the
        // cursor.
        clientMenu.clicked(9, 0, ContainerInput.PICKUP, local);
        assertTrue(ReelboundRodLifecycle.isReelboundItem(clientMenu.getCarried()));
    }

    @Test
    void boundRodStaysOutOfContainerItemsAndUsingACatchFails() {
        game.run("/rb menu equip");
        // canFitInsideContainerItems returning false keeps the rod out of items such as bundles
        // and shulker boxes.
        assertFalse(game.player().getOffhandItem().getItem().canFitInsideContainerItems());
        game.run("give reelbound-glf253ba:roach 1");
        // The catch sits in hotbar slot 0; using the main hand returns FAIL and the stack keeps
        // its count of one.
        assertTrue(game.run("use mainhand").contains("use main_hand: FAIL"));
        assertEquals(1, game.player().getInventory().getItem(0).getCount());
    }
}
