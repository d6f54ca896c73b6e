// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;

public record ItemLore(List<Component> lines) {
    private static final int MAX_LINES = 256;
    public static final ItemLore EMPTY = new ItemLore(List.of());
    /**
     * The game's codec caps the list at 256 lines and reports more as a decode error, while here
     * the list codec is unbounded and the constructor throws instead.
     */
    public static final Codec<ItemLore> CODEC = ComponentSerialization.CODEC.listOf().xmap(ItemLore::new, ItemLore::lines);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemLore> STREAM_CODEC = StreamCodec.of(
            (buffer, lore) -> {
                buffer.writeVarInt(lore.lines.size());
                lore.lines.forEach(line -> ComponentSerialization.STREAM_CODEC.encode(buffer, line));
            },
            buffer -> {
                int size = buffer.readVarInt();
                if (size > MAX_LINES) {
                    throw new IllegalStateException(size + " lore lines is more than " + MAX_LINES);
                }
                List<Component> lines = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    lines.add(ComponentSerialization.STREAM_CODEC.decode(buffer));
                }
                return new ItemLore(lines);
            });

    public ItemLore {
        lines = List.copyOf(lines);
        if (lines.size() > MAX_LINES) {
            throw new IllegalArgumentException("Got " + lines.size() + " lines, but maximum is " + MAX_LINES);
        }
    }

    public ItemLore withLineAdded(Component line) {
        List<Component> added = new ArrayList<>(lines);
        added.add(line);
        return new ItemLore(added);
    }
}
