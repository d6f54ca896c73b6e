// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * A mutable map of named values. The stand-in holds the kinds the mod puts: strings and longs.
 * Equal content means equal tags.
 */
public final class CompoundTag {
    private static final int STRING = 0;
    private static final int LONG = 1;

    /** A map of strings and numbers; numbers read back as longs, the only numbers put here. */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<CompoundTag, T>> decode(DynamicOps<T> ops, T input) {
            // Each value must be a string or a number. Nested maps, lists and booleans fail here,
            // while the game's codec turns any value into the matching NBT tag.
            return ops.getMapValues(input).flatMap(entries -> {
                CompoundTag tag = new CompoundTag();
                for (Pair<T, T> entry : (Iterable<Pair<T, T>>) entries::iterator) {
                    DataResult<String> key = ops.getStringValue(entry.getFirst());
                    if (key.isError()) {
                        return DataResult.error(() -> key.error().orElseThrow().message());
                    }
                    DataResult<String> text = ops.getStringValue(entry.getSecond());
                    DataResult<Number> number = ops.getNumberValue(entry.getSecond());
                    if (text.isSuccess()) {
                        tag.values.put(key.getOrThrow(), text.getOrThrow());
                    } else if (number.isSuccess()) {
                        tag.values.put(key.getOrThrow(), number.getOrThrow().longValue());
                    } else {
                        return DataResult.error(() -> "Not a string or number: " + entry.getSecond());
                    }
                }
                return DataResult.success(Pair.of(tag, ops.empty()));
            });
        }

        @Override
        public <T> DataResult<T> encode(CompoundTag tag, DynamicOps<T> ops, T prefix) {
            DataResult<T> result = DataResult.success(ops.empty().equals(prefix) ? ops.emptyMap() : prefix);
            for (Map.Entry<String, Object> entry : tag.values.entrySet()) {
                T value = entry.getValue() instanceof String text
                        ? ops.createString(text)
                        : ops.createLong((Long) entry.getValue());
                result = result.flatMap(map -> ops.mergeToMap(map, ops.createString(entry.getKey()), value));
            }
            return result;
        }
    };

    /**
     * Each entry is written as key, type id (0 for string, 1 for long) and value, after an entry
     * count. This layout belongs to this stub and is not the game's binary NBT, which writes
     * typed, named entries closed by an end tag.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CompoundTag> STREAM_CODEC = StreamCodec.of(
            (buffer, tag) -> {
                buffer.writeVarInt(tag.values.size());
                tag.values.forEach((key, value) -> {
                    buffer.writeUtf(key);
                    if (value instanceof String text) {
                        buffer.writeVarInt(STRING);
                        buffer.writeUtf(text);
                    } else {
                        buffer.writeVarInt(LONG);
                        buffer.writeLong((Long) value);
                    }
                });
            },
            buffer -> {
                CompoundTag tag = new CompoundTag();
                int size = buffer.readVarInt();
                for (int i = 0; i < size; i++) {
                    String key = buffer.readUtf(32767);
                    int type = buffer.readVarInt();
                    switch (type) {
                        case STRING -> tag.values.put(key, buffer.readUtf(32767));
                        case LONG -> tag.values.put(key, buffer.readLong());
                        default -> throw new IllegalStateException("Unknown tag type " + type + " for " + key);
                    }
                }
                return tag;
            });

    private final Map<String, Object> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    /** Present only when key holds a string. */
    public Optional<String> getString(String key) {
        return values.get(key) instanceof String text ? Optional.of(text) : Optional.empty();
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CompoundTag tag && values.equals(tag.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        // Keys and values are printed without escaping, unlike the game's SNBT output, which
        // quotes and escapes where needed.
        StringBuilder builder = new StringBuilder("{");
        values.forEach((key, value) -> {
            if (builder.length() > 1) {
                builder.append(',');
            }
            builder.append(key).append(':');
            builder.append(value instanceof String ? "\"" + value + "\"" : value + "L");
        });
        return builder.append('}').toString();
    }
}
