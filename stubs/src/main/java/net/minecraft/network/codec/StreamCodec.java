// Stand-in for Minecraft's StreamCodec: reads and writes one kind of value on a buffer B.
package net.minecraft.network.codec;

import java.util.function.BiFunction;
import java.util.function.Function;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;

/**
 * Offers only of, map, apply and composite up to six fields; Minecraft's interface also has
 * others, such as dispatch, unit and recursive.
 */
public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(B in) {
                return decoder.decode(in);
            }

            @Override
            public void encode(B out, V value) {
                encoder.encode(out, value);
            }
        };
    }

    /** The same bytes, seen as another type through a pair of conversions. */
    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        return of((out, value) -> encode(out, from.apply(value)), in -> to.apply(decode(in)));
    }

    default <O> StreamCodec<B, O> apply(CodecOperation<B, V, O> operation) {
        return operation.apply(this);
    }

    /** A record of fields written in the order given and read back into the constructor. */
    static <B, C, T1> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            Function<T1, C> constructor) {
        return of((out, value) -> {
            codec1.encode(out, getter1.apply(value));
        }, in -> {
            T1 value1 = codec1.decode(in);
            return constructor.apply(value1);
        });
    }

    static <B, C, T1, T2> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            BiFunction<T1, T2, C> constructor) {
        return of((out, value) -> {
            codec1.encode(out, getter1.apply(value));
            codec2.encode(out, getter2.apply(value));
        }, in -> {
            T1 value1 = codec1.decode(in);
            T2 value2 = codec2.decode(in);
            return constructor.apply(value1, value2);
        });
    }

    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            Function3<T1, T2, T3, C> constructor) {
        return of((out, value) -> {
            codec1.encode(out, getter1.apply(value));
            codec2.encode(out, getter2.apply(value));
            codec3.encode(out, getter3.apply(value));
        }, in -> {
            T1 value1 = codec1.decode(in);
            T2 value2 = codec2.decode(in);
            T3 value3 = codec3.decode(in);
            return constructor.apply(value1, value2, value3);
        });
    }

    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            Function4<T1, T2, T3, T4, C> constructor) {
        return of((out, value) -> {
            codec1.encode(out, getter1.apply(value));
            codec2.encode(out, getter2.apply(value));
            codec3.encode(out, getter3.apply(value));
            codec4.encode(out, getter4.apply(value));
        }, in -> {
            T1 value1 = codec1.decode(in);
            T2 value2 = codec2.decode(in);
            T3 value3 = codec3.decode(in);
            T4 value4 = codec4.decode(in);
            return constructor.apply(value1, value2, value3, value4);
        });
    }

    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            Function5<T1, T2, T3, T4, T5, C> constructor) {
        return of((out, value) -> {
            codec1.encode(out, getter1.apply(value));
            codec2.encode(out, getter2.apply(value));
            codec3.encode(out, getter3.apply(value));
            codec4.encode(out, getter4.apply(value));
            codec5.encode(out, getter5.apply(value));
        }, in -> {
            T1 value1 = codec1.decode(in);
            T2 value2 = codec2.decode(in);
            T3 value3 = codec3.decode(in);
            T4 value4 = codec4.decode(in);
            T5 value5 = codec5.decode(in);
            return constructor.apply(value1, value2, value3, value4, value5);
        });
    }

    static <B, C, T1, T2, T3, T4, T5, T6> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            StreamCodec<? super B, T6> codec6, Function<C, T6> getter6,
            Function6<T1, T2, T3, T4, T5, T6, C> constructor) {
        return of((out, value) -> {
            codec1.encode(out, getter1.apply(value));
            codec2.encode(out, getter2.apply(value));
            codec3.encode(out, getter3.apply(value));
            codec4.encode(out, getter4.apply(value));
            codec5.encode(out, getter5.apply(value));
            codec6.encode(out, getter6.apply(value));
        }, in -> {
            T1 value1 = codec1.decode(in);
            T2 value2 = codec2.decode(in);
            T3 value3 = codec3.decode(in);
            T4 value4 = codec4.decode(in);
            T5 value5 = codec5.decode(in);
            T6 value6 = codec6.decode(in);
            return constructor.apply(value1, value2, value3, value4, value5, value6);
        });
    }

    /** Turns a codec of S into a codec of T, e.g. ByteBufCodecs.list(). */
    @FunctionalInterface
    interface CodecOperation<B, S, T> {
        StreamCodec<B, T> apply(StreamCodec<B, S> codec);
    }
}
