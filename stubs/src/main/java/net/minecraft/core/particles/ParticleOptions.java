// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.core.particles;

/** A particle to show; toString names it for the log line ServerLevel.sendParticles prints. */
public interface ParticleOptions {
}
