// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.fabricmc.fabric.api.client.rendering.v1.world;

/** What a world render listener gets; the mod's listener reads nothing from it. */
public interface WorldRenderContext {
}
