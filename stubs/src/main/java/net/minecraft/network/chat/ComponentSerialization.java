// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Text components in the game's JSON shape: {"text": …} or {"translate": …, "with": […]}, plus
 * "color" ("#RRGGBB"), "bold", "italic" and "extra" (siblings). Translation arguments that are
 * not components are written as strings, numbers or booleans and read back as String, Integer
 * (Long outside the int range) or Boolean.
 */
public final class ComponentSerialization {
    private static final int MAX_JSON = 262144;

    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            return read(ops, input).map(component -> Pair.of(component, ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            // Always writes an object, whereas the game's codec writes a plain literal with no
            // style or siblings as a bare string.
            return write(ops, (MutableComponent) input, ops.empty().equals(prefix) ? ops.emptyMap() : prefix);
        }
    };

    /** Sent as the CODEC's JSON text, as the game sends components through their codec. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            (buffer, component) -> buffer.writeUtf(CODEC.encodeStart(JsonOps.INSTANCE, component).getOrThrow().toString(), MAX_JSON),
            buffer -> {
                // The game sends components as binary NBT through the codec. This JSON string,
                // capped at MAX_JSON characters, is a format of this stub only.
                String json = buffer.readUtf(MAX_JSON);
                JsonElement element;
                try {
                    element = new JsonParser().parse(json);
                } catch (JsonParseException exception) {
                    throw new IllegalStateException("Malformed component: " + json, exception);
                }
                return CODEC.parse(JsonOps.INSTANCE, element).getOrThrow();
            });

    private ComponentSerialization() {
    }

    private static <T> DataResult<T> write(DynamicOps<T> ops, MutableComponent component, T map) {
        List<Pair<String, T>> fields = new ArrayList<>();
        if (component.text() != null) {
            fields.add(Pair.of("text", ops.createString(component.text())));
        } else {
            fields.add(Pair.of("translate", ops.createString(component.key())));
            if (!component.args().isEmpty()) {
                List<T> args = new ArrayList<>();
                for (Object arg : component.args()) {
                    DataResult<T> encoded = writeArg(ops, arg);
                    if (encoded.isError()) {
                        return encoded;
                    }
                    args.add(encoded.getOrThrow());
                }
                fields.add(Pair.of("with", ops.createList(args.stream())));
            }
        }
        Style style = component.style();
        if (style.color() != null) {
            // Always written as hex, since this Style keeps only an int. The game writes a colour
            // made from a named format by its name, such as "red".
            fields.add(Pair.of("color", ops.createString(String.format(Locale.ROOT, "#%06X", style.color()))));
        }
        if (style.bold() != null) {
            fields.add(Pair.of("bold", ops.createBoolean(style.bold())));
        }
        if (style.italic() != null) {
            fields.add(Pair.of("italic", ops.createBoolean(style.italic())));
        }
        if (!component.siblings().isEmpty()) {
            List<T> siblings = new ArrayList<>();
            for (Component sibling : component.siblings()) {
                DataResult<T> encoded = write(ops, (MutableComponent) sibling, ops.emptyMap());
                if (encoded.isError()) {
                    return encoded;
                }
                siblings.add(encoded.getOrThrow());
            }
            fields.add(Pair.of("extra", ops.createList(siblings.stream())));
        }
        DataResult<T> result = DataResult.success(map);
        for (Pair<String, T> field : fields) {
            result = result.flatMap(current -> ops.mergeToMap(current, ops.createString(field.getFirst()), field.getSecond()));
        }
        return result;
    }

    private static <T> DataResult<T> writeArg(DynamicOps<T> ops, Object arg) {
        if (arg instanceof Component component) {
            return write(ops, (MutableComponent) component, ops.emptyMap());
        }
        if (arg instanceof Integer || arg instanceof Short || arg instanceof Byte) {
            return DataResult.success(ops.createInt(((Number) arg).intValue()));
        }
        if (arg instanceof Long value) {
            return DataResult.success(ops.createLong(value));
        }
        if (arg instanceof Boolean value) {
            return DataResult.success(ops.createBoolean(value));
        }
        return DataResult.success(ops.createString(String.valueOf(arg)));
    }

    private static <T> DataResult<Component> read(DynamicOps<T> ops, T input) {
        DataResult<Map<String, T>> map = fields(ops, input);
        if (map.isError()) {
            return fail(map);
        }
        Map<String, T> fields = map.getOrThrow();
        MutableComponent component;
        if (fields.containsKey("text")) {
            DataResult<String> text = ops.getStringValue(fields.get("text"));
            if (text.isError()) {
                return fail(text);
            }
            component = Component.literal(text.getOrThrow());
        } else if (fields.containsKey("translate")) {
            DataResult<String> key = ops.getStringValue(fields.get("translate"));
            if (key.isError()) {
                return fail(key);
            }
            List<Object> args = new ArrayList<>();
            if (fields.containsKey("with")) {
                DataResult<List<T>> with = list(ops, fields.get("with"));
                if (with.isError()) {
                    return fail(with);
                }
                for (T arg : with.getOrThrow()) {
                    DataResult<Object> decoded = readArg(ops, arg);
                    if (decoded.isError()) {
                        return fail(decoded);
                    }
                    args.add(decoded.getOrThrow());
                }
            }
            component = Component.translatable(key.getOrThrow(), args.toArray());
        } else {
            // Bare strings, lists and other content kinds fail here. The game's codec reads a
            // string as a literal and a list as a first component with the rest appended, and it
            // also knows keybind, score, selector and nbt contents.
            return DataResult.error(() -> "Don't know how to turn " + input + " into a Component");
        }

        Integer color = null;
        if (fields.containsKey("color")) {
            DataResult<String> text = ops.getStringValue(fields.get("color"));
            if (text.isError()) {
                return fail(text);
            }
            String value = text.getOrThrow();
            try {
                // Only "#" hex is read, and there is no range check, so "#1000000" gives
                // 0x1000000. The game also accepts colour names and rejects values above 0xFFFFFF.
                if (!value.startsWith("#")) {
                    throw new NumberFormatException();
                }
                color = Integer.parseInt(value.substring(1), 16);
            } catch (NumberFormatException exception) {
                return DataResult.error(() -> "Invalid color: " + value);
            }
        }
        Boolean bold = null;
        if (fields.containsKey("bold")) {
            DataResult<Boolean> value = ops.getBooleanValue(fields.get("bold"));
            if (value.isError()) {
                return fail(value);
            }
            bold = value.getOrThrow();
        }
        Boolean italic = null;
        if (fields.containsKey("italic")) {
            DataResult<Boolean> value = ops.getBooleanValue(fields.get("italic"));
            if (value.isError()) {
                return fail(value);
            }
            italic = value.getOrThrow();
        }
        // Other style keys, such as underlined or clickEvent, are ignored, whereas the game's
        // codec reads them.
        component.withStyle(Style.of(color, bold, italic));

        if (fields.containsKey("extra")) {
            DataResult<List<T>> extra = list(ops, fields.get("extra"));
            if (extra.isError()) {
                return fail(extra);
            }
            for (T sibling : extra.getOrThrow()) {
                DataResult<Component> decoded = read(ops, sibling);
                if (decoded.isError()) {
                    return decoded;
                }
                component.append(decoded.getOrThrow());
            }
        }
        return DataResult.success(component);
    }

    private static <T> DataResult<Object> readArg(DynamicOps<T> ops, T arg) {
        if (ops.getMapValues(arg).isSuccess()) {
            return read(ops, arg).map(component -> component);
        }
        DataResult<String> text = ops.getStringValue(arg);
        if (text.isSuccess()) {
            return DataResult.success(text.getOrThrow());
        }
        DataResult<Number> number = ops.getNumberValue(arg);
        if (number.isSuccess()) {
            long value = number.getOrThrow().longValue();
            return DataResult.success(value == (int) value ? (Object) (int) value : (Object) value);
        }
        DataResult<Boolean> flag = ops.getBooleanValue(arg);
        if (flag.isSuccess()) {
            return DataResult.success(flag.getOrThrow());
        }
        return DataResult.error(() -> "Unsupported translation argument: " + arg);
    }

    private static <T> DataResult<Map<String, T>> fields(DynamicOps<T> ops, T input) {
        return ops.getMapValues(input).flatMap(entries -> {
            Map<String, T> fields = new HashMap<>();
            for (Pair<T, T> entry : (Iterable<Pair<T, T>>) entries::iterator) {
                DataResult<String> key = ops.getStringValue(entry.getFirst());
                if (key.isError()) {
                    return fail(key);
                }
                fields.put(key.getOrThrow(), entry.getSecond());
            }
            return DataResult.success(fields);
        });
    }

    private static <T> DataResult<List<T>> list(DynamicOps<T> ops, T input) {
        return ops.getStream(input).map(stream -> stream.toList());
    }

    private static <A> DataResult<A> fail(DataResult<?> failed) {
        return DataResult.error(() -> failed.error().orElseThrow().message());
    }
}
