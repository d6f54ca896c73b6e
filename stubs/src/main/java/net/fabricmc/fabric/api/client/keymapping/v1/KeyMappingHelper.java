// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.fabricmc.fabric.api.client.keymapping.v1;

public final class KeyMappingHelper {
}
