// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluids;

/**
 * Five blocks exist here, each with one fixed state, whereas game blocks can have many states.
 */
public final class Blocks {
    public static final Block AIR = new Block("minecraft:air", false, Fluids.EMPTY.defaultFluidState());
    public static final Block STONE = new Block("minecraft:stone", true, Fluids.EMPTY.defaultFluidState());
    public static final Block GRASS_BLOCK = new Block("minecraft:grass_block", true, Fluids.EMPTY.defaultFluidState());
    public static final Block WATER = new Block("minecraft:water", false, Fluids.WATER.defaultFluidState());
    public static final Block FURNACE = new Block("minecraft:furnace", true, Fluids.EMPTY.defaultFluidState());

    private Blocks() {
    }
}
