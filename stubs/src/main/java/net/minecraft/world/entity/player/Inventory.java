// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * The player's items, numbered as in the game: 0-8 hotbar, 9-35 main, 36-39 armour (feet to
 * head), 40 off-hand.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    private final ItemStack[] items = new ItemStack[41];
    private int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    /** Nothing in the stand-in watches for changes. */
    public void setChanged() {
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int selected) {
        this.selected = selected;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    public void setSelectedItem(ItemStack stack) {
        items[selected] = stack;
    }

    /** First empty main slot (0-35), or -1. */
    public int getFreeSlot() {
        for (int slot = 0; slot < INVENTORY_SIZE; slot++) {
            if (items[slot].isEmpty()) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * As the game: tops up matching stacks (selected slot, off-hand, then 0-35) and fills free main
     * slots, shrinking the given stack. Returns whether all of it was taken.
     */
    public boolean add(ItemStack stack) {
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot >= 0) {
                int moved = Math.min(stack.getCount(), items[slot].getMaxStackSize() - items[slot].getCount());
                items[slot].grow(moved);
                stack.shrink(moved);
                continue;
            }
            slot = getFreeSlot();
            if (slot < 0) {
                break;
            }
            int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
            items[slot] = stack.copyWithCount(moved);
            stack.shrink(moved);
        }
        return stack.isEmpty();
    }

    private int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(items[selected], stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(items[SLOT_OFFHAND], stack)) {
            return SLOT_OFFHAND;
        }
        for (int slot = 0; slot < INVENTORY_SIZE; slot++) {
            if (hasRemainingSpaceForItem(items[slot], stack)) {
                return slot;
            }
        }
        return -1;
    }

    private static boolean hasRemainingSpaceForItem(ItemStack existing, ItemStack stack) {
        return !existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)
                && existing.getCount() < existing.getMaxStackSize();
    }

    /** Empties every slot, as dying does (the stand-in has no dropped item entities). */
    public void dropAll() {
        Arrays.fill(items, ItemStack.EMPTY);
    }
}
