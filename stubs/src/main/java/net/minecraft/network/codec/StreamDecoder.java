// Stand-in for Minecraft's StreamDecoder: reads one value from an input such as a ByteBuf.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I in);
}
