// Stand-in for DataFixerUpper's Codec: turns values into a DynamicOps tree (JSON through JsonOps) and back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Turns values into a DynamicOps tree and back, with a few base codecs and the list, field, xmap
 * and map combinators built on them; every combinator works through encodeStart and parse of the
 * codec it wraps. In this stub those two methods are the ones each codec must implement, whereas
 * the DataFixerUpper Codec builds encodeStart and parse on its encode and decode methods, and
 * decode returns the value paired with the remaining input.
 */
public interface Codec<A> {
    Codec<Integer> INT = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer value) {
            return DataResult.success(ops.createInt(value));
        }

        @Override
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }
    };

    Codec<Long> LONG = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long value) {
            return DataResult.success(ops.createLong(value));
        }

        @Override
        public <T> DataResult<Long> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::longValue);
        }
    };

    Codec<Float> FLOAT = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Float value) {
            return DataResult.success(ops.createFloat(value));
        }

        @Override
        public <T> DataResult<Float> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::floatValue);
        }
    };

    Codec<Double> DOUBLE = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Double value) {
            return DataResult.success(ops.createDouble(value));
        }

        @Override
        public <T> DataResult<Double> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::doubleValue);
        }
    };

    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) {
            return DataResult.success(ops.createBoolean(value));
        }

        @Override
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    };

    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }

        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** A list of values of this codec; decodes to an unmodifiable list. */
    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                DataResult<List<T>> encoded = DataResult.success(new ArrayList<>(value.size()));
                for (int i = 0; i < value.size(); i++) {
                    int index = i;
                    encoded = encoded.flatMap(out -> element.encodeStart(ops, value.get(index))
                            .prefixError("Element " + index + ": ")
                            .map(item -> {
                                out.add(item);
                                return out;
                            }));
                }
                return encoded.map(ops::createList);
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(items -> {
                    DataResult<List<A>> decoded = DataResult.success(new ArrayList<>(items.size()));
                    for (int i = 0; i < items.size(); i++) {
                        int index = i;
                        decoded = decoded.flatMap(out -> element.parse(ops, items.get(index))
                                .prefixError("Element " + index + ": ")
                                .map(item -> {
                                    out.add(item);
                                    return out;
                                }));
                    }
                    return decoded.map(Collections::unmodifiableList);
                });
            }
        };
    }

    /** A required member of a map node; decoding fails when it is missing. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> members) {
                T member = members.get(name);
                if (member == null) {
                    return DataResult.error(() -> "Missing field '" + name + "'");
                }
                return codec.parse(ops, member).prefixError("Field '" + name + "': ");
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> members) {
                return codec.encodeStart(ops, value)
                        .prefixError("Field '" + name + "': ")
                        .map(member -> {
                            members.put(name, member);
                            return members;
                        });
            }
        };
    }

    /** A member of a map node that decodes to defaultValue when missing and is left out when equal to it. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<A> required = fieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> members) {
                return members.containsKey(name) ? required.decode(ops, members) : DataResult.success(defaultValue);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> members) {
                return Objects.equals(value, defaultValue)
                        ? DataResult.success(members)
                        : required.encode(value, ops, members);
            }
        };
    }

    /** The same tree form, seen as another type through a pair of conversions. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return codec.encodeStart(ops, from.apply(value));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return codec.parse(ops, input).map(to);
            }
        };
    }

    /** A map stored as a map node; each key must encode to a string, which becomes the member name. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return dispatchedMap(keyCodec, key -> valueCodec);
    }

    /** Like unboundedMap, but the codec of each value is chosen from its key. */
    static <K, V> Codec<Map<K, V>> dispatchedMap(Codec<K> keyCodec, Function<K, Codec<? extends V>> valueCodecFor) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
                DataResult<Map<String, T>> encoded = DataResult.success(new LinkedHashMap<>());
                for (Map.Entry<K, V> entry : value.entrySet()) {
                    encoded = encoded.flatMap(out -> keyCodec.encodeStart(ops, entry.getKey())
                            .flatMap(ops::getStringValue)
                            .prefixError("Map key " + entry.getKey() + ": ")
                            .flatMap(name -> {
                                if (out.containsKey(name)) {
                                    return DataResult.error(() -> "Duplicate map key '" + name + "'");
                                }
                                return encodeValue(ops, valueCodecFor, entry.getKey(), entry.getValue())
                                        .prefixError("Map value '" + name + "': ")
                                        .map(member -> {
                                            out.put(name, member);
                                            return out;
                                        });
                            }));
                }
                return encoded.map(ops::createMap);
            }

            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(members -> {
                    DataResult<Map<K, V>> decoded = DataResult.success(new LinkedHashMap<>());
                    for (Map.Entry<String, T> member : members.entrySet()) {
                        String name = member.getKey();
                        decoded = decoded.flatMap(out -> keyCodec.parse(ops, ops.createString(name))
                                .prefixError("Map key '" + name + "': ")
                                .flatMap(key -> {
                                    if (out.containsKey(key)) {
                                        return DataResult.error(
                                                () -> "Duplicate map key " + key + " from '" + name + "'");
                                    }
                                    Codec<? extends V> codec = valueCodecFor.apply(key);
                                    if (codec == null) {
                                        return DataResult.error(() -> "No value codec for map key " + key);
                                    }
                                    return codec.parse(ops, member.getValue())
                                            .prefixError("Map value '" + name + "': ")
                                            .map(item -> {
                                                out.put(key, item);
                                                return out;
                                            });
                                }));
                    }
                    return decoded.map(Collections::unmodifiableMap);
                });
            }
        };
    }

    /** Encodes one value of a dispatched map with the codec its key selects. */
    @SuppressWarnings("unchecked")
    private static <K, V, T> DataResult<T> encodeValue(DynamicOps<T> ops, Function<K, Codec<? extends V>> valueCodecFor,
            K key, V value) {
        Codec<V> codec = (Codec<V>) valueCodecFor.apply(key);
        if (codec == null) {
            return DataResult.error(() -> "No value codec for map key " + key);
        }
        return codec.encodeStart(ops, value);
    }
}
