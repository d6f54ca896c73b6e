// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.damagesource;

/** What killed or hurt an entity; the mod only passes it on. */
public class DamageSource {
}
