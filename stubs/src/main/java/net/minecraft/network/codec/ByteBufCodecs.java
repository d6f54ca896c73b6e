// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.network.codec;

import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

import net.minecraft.network.RegistryFriendlyByteBuf;

/** The basic wire codecs. */
public interface ByteBufCodecs {
    StreamCodec<RegistryFriendlyByteBuf, Boolean> BOOL = StreamCodec.of(
            RegistryFriendlyByteBuf::writeBoolean, RegistryFriendlyByteBuf::readBoolean);
    StreamCodec<RegistryFriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(
            RegistryFriendlyByteBuf::writeVarInt, RegistryFriendlyByteBuf::readVarInt);
    StreamCodec<RegistryFriendlyByteBuf, Long> LONG = StreamCodec.of(
            RegistryFriendlyByteBuf::writeLong, RegistryFriendlyByteBuf::readLong);
    StreamCodec<RegistryFriendlyByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buffer, text) -> buffer.writeUtf(text, 32767), buffer -> buffer.readUtf(32767));

    /** Sends a value as its VarInt id. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return StreamCodec.of(
                (buffer, value) -> buffer.writeVarInt(toId.applyAsInt(value)),
                buffer -> byId.apply(buffer.readVarInt()));
    }
}
