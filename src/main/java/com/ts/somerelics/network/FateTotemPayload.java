/*
 * Carries one int to the receiving side and passes it to ClientAccess.handleTotemAnimation on the
 * main thread. STREAM_CODEC encodes the record as a single varint, and TYPE identifies it on the
 * channel.
 */
package com.ts.somerelics.network;

import com.ts.somerelics.util.ClientAccess;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record FateTotemPayload(int number) implements CustomPacketPayload {
    public static final Type<FateTotemPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("somerelics", "fate_totem")
    );

    /**
     * VAR_INT writes small non-negative values in a single byte, while a negative number takes
     * five bytes.
     */
    public static final StreamCodec<ByteBuf, FateTotemPayload> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(
            FateTotemPayload::new,
            FateTotemPayload::number
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(FateTotemPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // ClientAccess is marked client-only, so this dist check stops a dedicated server from
            // reaching it.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientAccess.handleTotemAnimation(payload.number());
            }
        });
    }
}
