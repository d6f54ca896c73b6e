// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.client.renderer;

/** Collects what a frame submits for drawing; the stand-in's hand rendering submits nothing to it. */
public interface SubmitNodeCollector {
}
