// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.level.biome;

/** A biome; the mod reads only its key, through the Holder that Level.getBiome returns. */
public class Biome {
}
