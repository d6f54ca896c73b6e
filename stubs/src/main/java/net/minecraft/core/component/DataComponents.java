// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA =
            register("custom_data", CustomData.CODEC, CustomData.STREAM_CODEC);
    public static final DataComponentType<ItemLore> LORE = register("lore", ItemLore.CODEC, ItemLore.STREAM_CODEC);
    /** An enchanted book's enchantments: enchantment id to level (the game wraps this in ItemEnchantments). */
    public static final DataComponentType<Map<Identifier, Integer>> STORED_ENCHANTMENTS = register(
            "stored_enchantments",
            Codec.unboundedMap(Identifier.CODEC, Codec.INT),
            StreamCodec.of(
                    (buffer, levels) -> {
                        // Enchantments travel as plain identifiers with any int level, so an
                        // unknown enchantment id passes both codecs here, while the game resolves
                        // ids against its enchantment registry.
                        buffer.writeVarInt(levels.size());
                        levels.forEach((id, level) -> {
                            Identifier.STREAM_CODEC.encode(buffer, id);
                            buffer.writeVarInt(level);
                        });
                    },
                    buffer -> {
                        int size = buffer.readVarInt();
                        Map<Identifier, Integer> levels = new HashMap<>();
                        for (int i = 0; i < size; i++) {
                            levels.put(Identifier.STREAM_CODEC.decode(buffer), buffer.readVarInt());
                        }
                        return Map.copyOf(levels);
                    }));

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(
            String path, Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        ResourceKey<DataComponentType<?>> key =
                ResourceKey.create(Registries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(path));
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, key, new DataComponentType<>(codec, streamCodec));
    }
}
