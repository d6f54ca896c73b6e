// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.fabricmc.fabric.api.networking.v1;

public class PayloadTypeRegistry<B> {
}
