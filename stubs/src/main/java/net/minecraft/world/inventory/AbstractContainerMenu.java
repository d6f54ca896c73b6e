// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A menu: slots over containers, and the stack carried on the mouse cursor. */
public abstract class AbstractContainerMenu {
    public NonNullList<Slot> slots = NonNullList.create();
    private ItemStack carried = ItemStack.EMPTY;

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    /** Shift-click: moves the slot's stack elsewhere; returns a copy of what was there, or EMPTY. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    /**
     * A click on a slot, as the game handles it for PICKUP (button 0 whole stack, 1 half or one),
     * QUICK_MOVE (shift-click) and SWAP (button 0-8 a hotbar slot, 40 the off-hand). Other inputs
     * and clicks outside the slots do nothing here.
     */
    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {
        if (slotIndex < 0 || slotIndex >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotIndex);
        switch (input) {
            case PICKUP -> pickup(slot, button);
            case QUICK_MOVE -> quickMoveStack(player, slotIndex);
            case SWAP -> swap(slot, button, player);
            default -> {
            }
        }
    }

    private void pickup(Slot slot, int button) {
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty()) {
                int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                setCarried(slot.remove(amount));
            }
        } else if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
            int amount = button == 0 ? carried.getCount() : 1;
            setCarried(emptyIfNone(slot.safeInsert(carried, amount)));
        } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
            slot.set(carried);
            setCarried(inSlot);
        }
    }

    private void swap(Slot slot, int button, Player player) {
        Inventory inventory = player.getInventory();
        ItemStack other = inventory.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (other.isEmpty() && inSlot.isEmpty()) {
            return;
        }
        if (other.isEmpty()) {
            inventory.setItem(button, inSlot);
            slot.set(ItemStack.EMPTY);
        } else if (inSlot.isEmpty()) {
            slot.set(other);
            inventory.setItem(button, ItemStack.EMPTY);
        } else {
            slot.set(other);
            inventory.setItem(button, inSlot);
        }
    }

    private static ItemStack emptyIfNone(ItemStack stack) {
        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }

    /**
     * Moves the stack into slots start..end-1 (backwards when reverse): first onto matching stacks,
     * then into empty slots. Returns whether anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < end - start && !stack.isEmpty(); i++) {
                Slot slot = slots.get(reverse ? end - 1 - i : start + i);
                ItemStack target = slot.getItem();
                if (pass == 0 ? !target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack)
                        : target.isEmpty()) {
                    int before = stack.getCount();
                    slot.safeInsert(stack, before);
                    moved |= stack.getCount() < before;
                }
            }
        }
        return moved;
    }
}
