// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.client.multiplayer;

/** The client's side of the connection to the (integrated) server; present while a world is joined. */
public class ClientPacketListener {
}
