// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.util.datafix;

/** The game's kinds of data that old saves are upgraded for; the stand-in upgrades nothing. */
public enum DataFixTypes {
}
