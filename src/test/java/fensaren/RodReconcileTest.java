/*
 * Edits the server player's inventory directly, then ticks the game and checks how the rod
 * reconcile responds. A rod moved away returns to the off-hand, and a lost rod is made again.
 * Extra rods owned by the player are removed, while rods owned by others stay. A blocked off-hand
 * keeps one loose rod and shows a warning, and a stored rod leaves none. The helpers count the
 * rods owned by this player over every inventory slot.
 */
package fensaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import fensaren.items.ReelboundRodLifecycle;

/** The per-tick reconcile that keeps the bound rod in the off-hand while the profile says equipped. */
class RodReconcileTest extends GameTest {
    /**
     * Ownership is judged against the current player, so a rod made for a random UUID never
     * counts.
     */
    private boolean ownedRodAt(int slot) {
        return ReelboundRodLifecycle.isOwnedRod(game.player().getInventory().getItem(slot), game.player());
    }

    private int ownedRods() {
        int count = 0;
        // The loop covers every slot the inventory reports, the off-hand at SLOT_OFFHAND included,
        // so after a reconcile the expected count is one.
        for (int slot = 0; slot < game.player().getInventory().getContainerSize(); slot++) {
            count += ownedRodAt(slot) ? 1 : 0;
        }
        return count;
    }

    @Test
    void equippedRodIsMovedBackOrRecreatedAndDuplicatesRemoved() {
        game.run("/rb menu equip");
        ServerPlayer player = game.player();
        Inventory inventory = player.getInventory();

        // Moved out of the off-hand: the tick moves that very stack back.
        ItemStack rod = inventory.getItem(Inventory.SLOT_OFFHAND);
        inventory.setItem(Inventory.SLOT_OFFHAND, ItemStack.EMPTY);
        inventory.setItem(5, rod);
        game.tick(1);
        assertTrue(ownedRodAt(Inventory.SLOT_OFFHAND));
        assertTrue(inventory.getItem(5).isEmpty());

        // Lost: a new one is made.
        inventory.setItem(Inventory.SLOT_OFFHAND, ItemStack.EMPTY);
        game.tick(1);
        assertTrue(ownedRodAt(Inventory.SLOT_OFFHAND));

        // Copies elsewhere go; another player's rod is left alone.
        inventory.setItem(3, ReelboundRodLifecycle.createOwnedRod(player.getUUID()));
        inventory.setItem(7, ReelboundRodLifecycle.createOwnedRod(player.getUUID()));
        inventory.setItem(8, ReelboundRodLifecycle.createOwnedRod(java.util.UUID.randomUUID()));
        game.tick(1);
        // One owned rod in all means both copies in slots 3 and 7 were removed and the off-hand
        // rod was kept.
        assertEquals(1, ownedRods());
        assertTrue(ownedRodAt(Inventory.SLOT_OFFHAND));
        // Slot 8 holds a rod made for a random UUID; it belongs to no one here, so it stays.
        assertFalse(inventory.getItem(8).isEmpty());
    }

    @Test
    void blockedOffHandKeepsOneLooseRodAndWarns() {
        game.run("/rb menu equip");
        ServerPlayer player = game.player();
        Inventory inventory = player.getInventory();
        inventory.setItem(Inventory.SLOT_OFFHAND, new ItemStack(Items.STICK, 1));
        inventory.setItem(2, ReelboundRodLifecycle.createOwnedRod(player.getUUID()));
        inventory.setItem(4, ReelboundRodLifecycle.createOwnedRod(player.getUUID()));
        // tick returns the text printed while the ticks ran, here searched for the action-bar
        // warning.
        String out = game.tick(40);
        assertTrue(out.contains("[action bar] Your Reelbound rod is waiting to re-equip because your off-hand is occupied."), out);
        assertTrue(ownedRodAt(2));
        // Of the two loose rods in slots 2 and 4, only the one in slot 2 is kept, and the stick is
        // not pushed out of the off-hand.
        assertEquals(1, ownedRods());
        assertTrue(inventory.getItem(Inventory.SLOT_OFFHAND).is(Items.STICK));

        // Once the off-hand is free, the kept rod moves in.
        inventory.setItem(Inventory.SLOT_OFFHAND, ItemStack.EMPTY);
        game.tick(1);
        assertTrue(ownedRodAt(Inventory.SLOT_OFFHAND));
        assertTrue(inventory.getItem(2).isEmpty());
    }

    @Test
    void storedRodLeavesNoOwnedRodAnywhere() {
        game.run("/rb menu equip");
        // After storing, a rod added to slot 1 is removed on the next tick rather than moved to
        // the off-hand.
        game.run("/rb menu store");
        game.player().getInventory().setItem(1, ReelboundRodLifecycle.createOwnedRod(game.player().getUUID()));
        game.tick(1);
        assertEquals(0, ownedRods());
    }
}
