// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.core.particles;

/** A coloured dust particle: colour as 0xRRGGBB and a size scale. */
public class DustParticleOptions implements ParticleOptions {
    private final int color;
    private final float scale;

    public DustParticleOptions(int color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    @Override
    public String toString() {
        return String.format("minecraft:dust #%06x %.2f", color & 0xFFFFFF, scale);
    }
}
