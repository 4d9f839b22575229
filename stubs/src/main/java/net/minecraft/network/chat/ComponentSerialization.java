// Stand-in for Minecraft's ComponentSerialization: the saved and network codecs of text components.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /**
     * A list of strings, unlike Minecraft's text-or-object form; arguments come back only as text.
     */
    public static final Codec<Component> CODEC = Codec.STRING.listOf().xmap(MutableComponent::fromParts, c -> ((MutableComponent) c).toParts());
    public static final StreamCodec<ByteBuf, Component> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.<ByteBuf, String>list())
            .map(MutableComponent::fromParts, c -> ((MutableComponent) c).toParts());

    private ComponentSerialization() {}
}
