// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** A kind of fluid: its id and the one fluid tag it belongs to; the empty fluid has no tag. */
public class Fluid {
    private final String id;
    private final TagKey<Fluid> tag;
    private final FluidState source;

    public Fluid(String id, TagKey<Fluid> tag) {
        this.id = id;
        this.tag = tag;
        this.source = new FluidState(this, tag == null ? 0 : FluidState.SOURCE_AMOUNT);
    }

    public FluidState defaultFluidState() {
        return source;
    }

    boolean is(TagKey<Fluid> other) {
        return tag != null && tag.equals(other);
    }

    @Override
    public String toString() {
        return id;
    }
}
