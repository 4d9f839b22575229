// Stand-in for Minecraft's DataComponentType: a typed key of an ItemStack's data, with its saved and network codecs.
// A type built without codecs is transient: kept on the stack, never saved or synced. A type of mutable values says
// how a stack copy gets its own (copyWith); other values are shared, as the game's immutable ones are.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import java.util.function.UnaryOperator;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class DataComponentType<T> {
    private final Codec<T> codec;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;
    private final UnaryOperator<T> copier;

    private DataComponentType(Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec, UnaryOperator<T> copier) {
        this.codec = codec;
        this.streamCodec = streamCodec;
        this.copier = copier;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public Codec<T> codec() {
        return codec;
    }

    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    public T copy(T value) {
        return copier.apply(value);
    }

    public static class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;
        private UnaryOperator<T> copier = UnaryOperator.identity();

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        public Builder<T> copyWith(UnaryOperator<T> copier) {
            this.copier = copier;
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>(codec, streamCodec, copier);
        }
    }
}
