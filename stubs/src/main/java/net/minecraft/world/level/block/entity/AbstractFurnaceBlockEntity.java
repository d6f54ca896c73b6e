// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.level.block.entity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A furnace: slot 0 input, 1 fuel, 2 result. Burning fuel smelts one input item every 200 ticks,
 * by a small table standing in for the game's smelting recipes.
 */
public abstract class AbstractFurnaceBlockEntity extends BlockEntity {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_FUEL = 1;
    public static final int SLOT_RESULT = 2;
    private static final int BURN_COOL_SPEED = 2;
    private static final Map<Item, Item> SMELTING = Map.of(
            Items.RAW_IRON, Items.IRON_INGOT,
            Items.RAW_GOLD, Items.GOLD_INGOT,
            Items.SAND, Items.GLASS,
            Items.COBBLESTONE, Items.STONE);
    private static final Map<Item, Integer> FUEL = Map.of(
            Items.COAL, 1600,
            Items.OAK_PLANKS, 300,
            Items.STICK, 100);

    private final ItemStack[] items = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    /** Ticks of burn left from the current fuel item. */
    public int litTimeRemaining;
    /** Ticks the current input item has cooked, of cookingTotalTime. */
    public int cookingTimer;
    public int cookingTotalTime = 200;

    protected AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    /** As the game: a different input item starts cooking from zero. */
    public void setItem(int slot, ItemStack stack) {
        boolean sameInput = !stack.isEmpty() && ItemStack.isSameItemSameComponents(items[slot], stack);
        items[slot] = stack;
        if (slot == SLOT_INPUT && !sameInput) {
            cookingTotalTime = 200;
            cookingTimer = 0;
        }
    }

    public boolean isLit() {
        return litTimeRemaining > 0;
    }

    /** One furnace tick, as the game's: burn fuel, advance cooking, smelt when done. */
    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        if (furnace.isLit()) {
            furnace.litTimeRemaining--;
        }
        ItemStack input = furnace.items[SLOT_INPUT];
        ItemStack fuel = furnace.items[SLOT_FUEL];
        if (furnace.isLit() || !fuel.isEmpty() && !input.isEmpty()) {
            boolean canBurn = furnace.canBurn();
            if (!furnace.isLit() && canBurn) {
                furnace.litTimeRemaining = FUEL.getOrDefault(fuel.getItem(), 0);
                if (furnace.isLit()) {
                    fuel.shrink(1);
                    if (fuel.isEmpty()) {
                        furnace.items[SLOT_FUEL] = ItemStack.EMPTY;
                    }
                }
            }
            if (furnace.isLit() && canBurn) {
                if (++furnace.cookingTimer == furnace.cookingTotalTime) {
                    furnace.cookingTimer = 0;
                    furnace.burn();
                }
            } else {
                furnace.cookingTimer = 0;
            }
        } else if (furnace.cookingTimer > 0) {
            furnace.cookingTimer = Math.max(0, furnace.cookingTimer - BURN_COOL_SPEED);
        }
    }

    private boolean canBurn() {
        ItemStack input = items[SLOT_INPUT];
        Item result = input.isEmpty() ? null : SMELTING.get(input.getItem());
        if (result == null) {
            return false;
        }
        ItemStack output = items[SLOT_RESULT];
        return output.isEmpty()
                || output.getItem() == result && output.getCount() < output.getMaxStackSize();
    }

    private void burn() {
        ItemStack input = items[SLOT_INPUT];
        Item result = SMELTING.get(input.getItem());
        if (items[SLOT_RESULT].isEmpty()) {
            items[SLOT_RESULT] = new ItemStack(result, 1);
        } else {
            items[SLOT_RESULT].grow(1);
        }
        input.shrink(1);
        if (input.isEmpty()) {
            items[SLOT_INPUT] = ItemStack.EMPTY;
        }
    }
}
