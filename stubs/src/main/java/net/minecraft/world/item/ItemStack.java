// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * An item, a count and the stack's components (kept as a plain map from component type to an
 * immutable value). Stacks are mutable; copy() gives an independent one.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, Map.of());

    /** id, count (1 to 99) and components, as the game saves stacks; an empty stack is an error. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(stream -> {
                Map<String, T> fields = new LinkedHashMap<>();
                for (Pair<T, T> entry : (Iterable<Pair<T, T>>) stream::iterator) {
                    DataResult<String> name = ops.getStringValue(entry.getFirst());
                    if (name.isError()) {
                        return DataResult.error(() -> name.error().orElseThrow().message());
                    }
                    fields.put(name.getOrThrow(), entry.getSecond());
                }
                return decodeFields(ops, fields).map(stack -> Pair.of(stack, ops.empty()));
            });
        }

        @Override
        public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
            if (stack.isEmpty()) {
                return DataResult.error(() -> "Item must not be minecraft:air");
            }
            DataResult<T> result = BuiltInRegistries.ITEM.byNameCodec().encodeStart(ops, stack.item)
                    .flatMap(id -> ops.mergeToMap(ops.empty().equals(prefix) ? ops.emptyMap() : prefix, ops.createString("id"), id))
                    .flatMap(map -> ops.mergeToMap(map, ops.createString("count"), ops.createInt(stack.count)));
            if (stack.components.isEmpty()) {
                return result;
            }
            T components = ops.emptyMap();
            // Each component is written under its plain id, unlike the game, which writes a patch
            // against the item's defaults where a removed default shows as a key starting with
            // "!"; this stub neither writes nor reads such keys.
            for (Map.Entry<DataComponentType<?>, Object> entry : stack.components.entrySet()) {
                Identifier typeId = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey());
                DataResult<T> value = encodeValue(entry.getKey(), entry.getValue(), ops);
                if (value.isError()) {
                    return value;
                }
                DataResult<T> merged = ops.mergeToMap(components, ops.createString(typeId.toString()), value.getOrThrow());
                if (merged.isError()) {
                    return merged;
                }
                components = merged.getOrThrow();
            }
            T encodedComponents = components;
            return result.flatMap(map -> ops.mergeToMap(map, ops.createString("components"), encodedComponents));
        }
    };

    /** Count, item id, then the components; an empty stack cannot be sent. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                if (stack.isEmpty()) {
                    throw new IllegalStateException("Empty ItemStack not allowed");
                }
                // The game writes the item and each component type as registry numbers and sends
                // components as a patch of added and removed ones, while this stub writes text ids
                // and only added values.
                buffer.writeVarInt(stack.count);
                buffer.writeUtf(BuiltInRegistries.ITEM.getKey(stack.item).toString());
                buffer.writeVarInt(stack.components.size());
                stack.components.forEach((type, value) -> {
                    buffer.writeUtf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString());
                    writeValue(buffer, type, value);
                });
            },
            buffer -> {
                int count = buffer.readVarInt();
                if (count <= 0) {
                    throw new IllegalStateException("Empty ItemStack not allowed");
                }
                Identifier itemId = Identifier.parse(buffer.readUtf(32767));
                Item item = BuiltInRegistries.ITEM.getOptional(itemId)
                        .orElseThrow(() -> new IllegalStateException("Unknown item: " + itemId));
                int size = buffer.readVarInt();
                Map<DataComponentType<?>, Object> components = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    Identifier typeId = Identifier.parse(buffer.readUtf(32767));
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getOptional(typeId)
                            .orElseThrow(() -> new IllegalStateException("Unknown component type: " + typeId));
                    components.put(type, type.streamCodec().decode(buffer));
                }
                return new ItemStack(item, count, components);
            });

    private final Item item;
    /**
     * Only the components set on this stack live here, unlike the game, where the item also
     * supplies default components, so get returns null in this stub for any component the stack
     * does not set itself.
     */
    private final Map<DataComponentType<?>, Object> components;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this(Objects.requireNonNull(item, "item"), count, Map.of());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(components);
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    /** Items.AIR for an empty stack. */
    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void grow(int amount) {
        count += amount;
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes up to amount items off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public int getMaxStackSize() {
        // This reads only the item's default size, unlike the game, where the stack's max stack
        // size component decides and can override the item.
        return getItem().getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.count = count;
        return copy;
    }

    public Component getHoverName() {
        // This always gives the item's name, unlike the game, which shows a custom name or item
        // name component first when the stack has one.
        return getItem().getName();
    }

    /** The value of a component, or null if the stack does not have it. */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    /** Sets (or with null removes) a component; returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) {
            throw new IllegalStateException("Cannot set components on the shared empty stack");
        }
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** A read-only view; equal for stacks with equal components. */
    public Map<DataComponentType<?>, Object> getComponents() {
        return Collections.unmodifiableMap(components);
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (first.getItem() != second.getItem()) {
            return false;
        }
        return first.isEmpty() && second.isEmpty() || first.components.equals(second.components);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    private static <T> DataResult<ItemStack> decodeFields(DynamicOps<T> ops, Map<String, T> fields) {
        T id = fields.get("id");
        if (id == null) {
            return DataResult.error(() -> "No key id in " + fields);
        }
        DataResult<Item> item = BuiltInRegistries.ITEM.byNameCodec().parse(ops, id);
        if (item.isError()) {
            return DataResult.error(() -> item.error().orElseThrow().message());
        }
        if (item.getOrThrow() == Items.AIR) {
            return DataResult.error(() -> "Item must not be minecraft:air");
        }
        int count = 1;
        if (fields.containsKey("count")) {
            DataResult<Integer> read = Codec.INT.parse(ops, fields.get("count"));
            if (read.isError()) {
                return DataResult.error(() -> read.error().orElseThrow().message());
            }
            count = read.getOrThrow();
            // Only the 1 to 99 range is checked here, unlike the game, which also rejects a count
            // above the item's max stack size.
            if (count < 1 || count > 99) {
                int bad = count;
                return DataResult.error(() -> "Value " + bad + " outside of range [1:99]");
            }
        }
        Map<DataComponentType<?>, Object> components = new HashMap<>();
        if (fields.containsKey("components")) {
            DataResult<Stream<Pair<T, T>>> entries = ops.getMapValues(fields.get("components"));
            if (entries.isError()) {
                return DataResult.error(() -> entries.error().orElseThrow().message());
            }
            for (Pair<T, T> entry : (Iterable<Pair<T, T>>) entries.getOrThrow()::iterator) {
                DataResult<Identifier> typeId = Identifier.CODEC.parse(ops, entry.getFirst());
                if (typeId.isError()) {
                    return DataResult.error(() -> typeId.error().orElseThrow().message());
                }
                Optional<DataComponentType<?>> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getOptional(typeId.getOrThrow());
                if (type.isEmpty()) {
                    return DataResult.error(() -> "Unknown component type: " + typeId.getOrThrow());
                }
                DataResult<?> value = type.get().codec().parse(ops, entry.getSecond());
                if (value.isError()) {
                    return DataResult.error(() -> "Component " + typeId.getOrThrow() + ": "
                            + value.error().orElseThrow().message());
                }
                components.put(type.get(), value.getOrThrow());
            }
        }
        return DataResult.success(new ItemStack(item.getOrThrow(), count, components));
    }

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        return type.codec().encodeStart(ops, (V) value);
    }

    @SuppressWarnings("unchecked")
    private static <V> void writeValue(RegistryFriendlyByteBuf buffer, DataComponentType<V> type, Object value) {
        type.streamCodec().encode(buffer, (V) value);
    }
}
