// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();

    Optional<T> getOptional(Identifier id);

    /** The value under id; null if absent, or the registry's default value if it has one. */
    T getValue(Identifier id);

    /** The id of value; null if absent, or the registry's default id if it has one. */
    Identifier getKey(T value);

    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    /** Writes a value as its id and reads an id back; an unknown id is an error result. */
    default Codec<T> byNameCodec() {
        return Identifier.CODEC.comapFlatMap(
                id -> getOptional(id).map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key() + ": " + id)),
                value -> {
                    Identifier id = getKey(value);
                    if (id == null) {
                        throw new IllegalStateException("Unregistered value in " + key() + ": " + value);
                    }
                    return id;
                });
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }
}
