// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.level.saveddata;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixTypes;

/** How to store one kind of SavedData: its file id, a fresh instance, and its codec. */
public record SavedDataType<T extends SavedData>(
        Identifier id, Supplier<T> constructor, Codec<T> codec, DataFixTypes dataFixType) {
}
