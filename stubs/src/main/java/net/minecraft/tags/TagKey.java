// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

/** A named tag; the stand-in's tags are fixed, so a key is only its name. */
public record TagKey<T>(Identifier location) {
}
