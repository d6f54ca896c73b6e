// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;

/** A fluid and its amount (8 for a source block, 0 for no fluid). */
public final class FluidState {
    static final int SOURCE_AMOUNT = 8;

    private final Fluid type;
    private final int amount;

    FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return amount == 0;
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    /** As the game: a full block under the same fluid, otherwise amount / 9 (8/9 for a source). */
    public float getHeight(Level level, BlockPos pos) {
        if (isEmpty()) {
            return 0.0F;
        }
        return level.getFluidState(pos.above()).getType() == type ? 1.0F : amount / 9.0F;
    }

    @Override
    public String toString() {
        return type + "[amount=" + amount + "]";
    }
}
