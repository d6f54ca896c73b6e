// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.mojang.datafixers.util.Pair;

/**
 * Turns values of A into a serialized form T (through DynamicOps) and back. Bad input gives an
 * error DataResult, never an exception.
 */
public interface Codec<A> {
    Codec<Integer> INT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Integer value) {
            return ops.createInt(value);
        }
    };
    Codec<Long> LONG = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Long> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::longValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Long value) {
            return ops.createLong(value);
        }
    };
    Codec<Boolean> BOOL = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Boolean value) {
            return ops.createBoolean(value);
        }
    };
    Codec<String> STRING = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }
    };

    /** Returns the decoded value and the part of the input that was not consumed. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    /** Encodes input and merges it into prefix (ops.empty() for a fresh value). */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> values = new ArrayList<>();
                    List<DataResult<A>> failures = new ArrayList<>();
                    stream.forEach(item -> {
                        DataResult<A> result = element.parse(ops, item);
                        if (result.isSuccess()) {
                            values.add(result.getOrThrow());
                        } else {
                            failures.add(result);
                        }
                    });
                    // One bad element fails the whole list here with no partial result, unlike
                    // DataFixerUpper, whose list codec returns the elements that did parse as a
                    // partial result alongside the error.
                    if (!failures.isEmpty()) {
                        return DataResult.error(() -> joinErrors(failures));
                    }
                    return DataResult.success(Pair.of(Collections.unmodifiableList(values), ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> encoded = new ArrayList<>(input.size());
                for (A value : input) {
                    DataResult<T> result = element.encodeStart(ops, value);
                    if (result.isError()) {
                        return result;
                    }
                    encoded.add(result.getOrThrow());
                }
                // The list is merged as a plain value, so any non-empty prefix is an error in this
                // stub, whereas DataFixerUpper's list builder appends the elements to a list
                // prefix.
                return ops.mergeToPrimitive(prefix, ops.createList(encoded.stream()));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(value -> DataResult.success(to.apply(value)), from);
    }

    /** Like xmap, but decoding may fail with an error result. */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return base.decode(ops, input).flatMap(pair -> to.apply(pair.getFirst())
                        .map(value -> Pair.<S, T>of(value, pair.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return base.encode(from.apply(input), ops, prefix);
            }
        };
    }

    /**
     * A missing key decodes as defaultValue; a present key that fails to decode is an error.
     * A value equal to defaultValue is not written.
     */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> fields) {
                T value = fields.get(name);
                return value == null ? DataResult.success(defaultValue) : codec.parse(ops, value);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                if (Objects.equals(input, defaultValue)) {
                    return DataResult.success(prefix);
                }
                return codec.encodeStart(ops, input)
                        .flatMap(value -> ops.mergeToMap(prefix, ops.createString(name), value));
            }
        };
    }

    /** A map with any keys the key codec can turn into strings (e.g. UUIDs). */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> values = new LinkedHashMap<>();
                    List<DataResult<?>> failures = new ArrayList<>();
                    entries.forEach(entry -> {
                        DataResult<K> key = keyCodec.parse(ops, entry.getFirst());
                        DataResult<V> value = elementCodec.parse(ops, entry.getSecond());
                        if (key.isError()) {
                            failures.add(key);
                        } else if (value.isError()) {
                            failures.add(value);
                        } else if (values.containsKey(key.getOrThrow())) {
                            failures.add(DataResult.error(() -> "Duplicate entry for key: '" + key.getOrThrow() + "'"));
                        } else {
                            values.put(key.getOrThrow(), value.getOrThrow());
                        }
                    });
                    // As with lists, any bad or duplicate entry fails the whole map with no
                    // partial result, unlike DataFixerUpper, which keeps the entries that did
                    // decode as a partial result.
                    if (!failures.isEmpty()) {
                        return DataResult.error(() -> joinErrors(failures));
                    }
                    return DataResult.success(Pair.of(Collections.unmodifiableMap(values), ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                DataResult<T> result = DataResult.success(mapPrefix(ops, prefix));
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    DataResult<T> key = keyCodec.encodeStart(ops, entry.getKey());
                    DataResult<T> value = elementCodec.encodeStart(ops, entry.getValue());
                    result = result.flatMap(map -> key.flatMap(k -> value.flatMap(v -> ops.mergeToMap(map, k, v))));
                }
                return result;
            }
        };
    }

    /** An empty prefix becomes an empty map, so an object with no entries still encodes as a map. */
    private static <T> T mapPrefix(DynamicOps<T> ops, T prefix) {
        return ops.empty().equals(prefix) ? ops.emptyMap() : prefix;
    }

    private static String joinErrors(List<? extends DataResult<?>> failures) {
        return failures.stream()
                .map(failure -> failure.error().orElseThrow().message())
                .collect(Collectors.joining("; "));
    }
}
