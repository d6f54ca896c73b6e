// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("minecraft:empty", null);
    public static final Fluid WATER = new Fluid("minecraft:water", FluidTags.WATER);

    private Fluids() {
    }
}
