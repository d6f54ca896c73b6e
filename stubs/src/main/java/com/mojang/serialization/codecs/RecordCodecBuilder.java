// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package com.mojang.serialization.codecs;

public final class RecordCodecBuilder<O, F> {
}
