// Stand-in for Minecraft's ByteBufCodecs: stream codecs for plain values, lists, maps and Codec-backed values.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL =
            StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    /** LEB128, 1 to 5 bytes; a negative int always takes 5. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT =
            StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);
    /** LEB128, 1 to 10 bytes; a negative long always takes 10. */
    public static final StreamCodec<ByteBuf, Long> VAR_LONG =
            StreamCodec.of(ByteBufCodecs::writeVarLong, ByteBufCodecs::readVarLong);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    /** VarInt byte length, then the UTF-8 bytes. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 =
            StreamCodec.of(ByteBufCodecs::writeUtf8, ByteBufCodecs::readUtf8);

    private ByteBufCodecs() {
    }

    /** A VarInt count, then each item. Decodes to an ArrayList. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of((out, list) -> {
            writeVarInt(out, list.size());
            for (V item : list) {
                codec.encode(out, item);
            }
        }, in -> {
            int count = readCount(in);
            List<V> list = new ArrayList<>(Math.min(count, in.readableBytes()));
            for (int i = 0; i < count; i++) {
                list.add(codec.decode(in));
            }
            return list;
        });
    }

    /** A VarInt count, then each key followed by its value. Decodes into factory.apply(count). */
    public static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
            StreamCodec<? super B, K> key, StreamCodec<? super B, V> value) {
        return StreamCodec.of((out, map) -> {
            writeVarInt(out, map.size());
            for (Map.Entry<K, V> entry : map.entrySet()) {
                key.encode(out, entry.getKey());
                value.encode(out, entry.getValue());
            }
        }, in -> {
            int count = readCount(in);
            M map = factory.apply(Math.min(count, in.readableBytes()));
            for (int i = 0; i < count; i++) {
                K k = key.decode(in);
                map.put(k, value.decode(in));
            }
            return map;
        });
    }

    /**
     * The value encoded by the codec to JSON (through JsonOps), sent as a STRING_UTF8 of the JSON text.
     * The buffer's registries are not consulted. A codec error throws IllegalStateException.
     */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        // Minecraft's version writes NBT through registry-aware ops rather than JSON text.
        return StreamCodec.of(
                (out, value) -> writeUtf8(out, codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow().toString()),
                in -> codec.parse(JsonOps.INSTANCE, JsonParser.parseString(readUtf8(in))).getOrThrow());
    }

    private static void writeVarInt(ByteBuf out, int value) {
        while ((value & ~0x7F) != 0) {
            out.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.writeByte(value);
    }

    private static int readVarInt(ByteBuf in) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = in.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt longer than 5 bytes");
    }

    private static void writeVarLong(ByteBuf out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.writeByte((int) value);
    }

    private static long readVarLong(ByteBuf in) {
        long value = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            byte b = in.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarLong longer than 10 bytes");
    }

    private static int readCount(ByteBuf in) {
        int count = readVarInt(in);
        if (count < 0) {
            throw new IllegalStateException("Negative element count " + count);
        }
        return count;
    }

    /**
     * No length limit on write or read, whereas Minecraft's STRING_UTF8 refuses strings over 32767
     * characters.
     */
    private static void writeUtf8(ByteBuf out, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(out, bytes.length);
        out.writeBytes(bytes);
    }

    private static String readUtf8(ByteBuf in) {
        int length = readVarInt(in);
        if (length < 0 || length > in.readableBytes()) {
            throw new IllegalStateException("String of " + length + " bytes, but " + in.readableBytes() + " readable");
        }
        String value = in.toString(in.readerIndex(), length, StandardCharsets.UTF_8);
        in.skipBytes(length);
        return value;
    }
}
