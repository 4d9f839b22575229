// Stand-in for DataFixerUpper's MapCodec: one named member of a map node (a JSON object field).
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public abstract class MapCodec<A> {
    /** Reads this field from the members of a map node. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> members);

    /** Adds this field for the value to the members (or leaves it out), returning the same members. */
    public abstract <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> members);

    /** Binds this field to the part of a record O it stores. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
