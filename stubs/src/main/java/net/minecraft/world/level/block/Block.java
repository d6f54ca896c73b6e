// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** A kind of block: its id, whether it is a solid collider, and the fluid it holds. */
public class Block {
    private final String id;
    private final BlockState defaultState;

    public Block(String id, boolean solid, FluidState fluid) {
        this.id = id;
        this.defaultState = new BlockState(this, solid, fluid);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return id;
    }
}
