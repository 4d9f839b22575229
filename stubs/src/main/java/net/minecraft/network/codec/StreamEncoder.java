// Stand-in for Minecraft's StreamEncoder: writes one value to an output such as a ByteBuf.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O out, T value);
}
