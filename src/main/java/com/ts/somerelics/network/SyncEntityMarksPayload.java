/*
 * Sends an entity's network id and two flags, then hands the whole record to
 * ClientAccess.applyMarks on the client's main thread. There each flag becomes a tag added to or
 * removed from that entity. STREAM_CODEC writes the id as a varint followed by the two flags as
 * single bytes, and handling does nothing outside the client distribution.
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

public record SyncEntityMarksPayload(int entityId, boolean hasRapier, boolean hasSpark) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncEntityMarksPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("somerelics", "sync_entity_marks")
    );

    /**
     * composite writes the fields in the listed order and reads them back in that same order into
     * the constructor, so reordering these entries changes the wire format on both sides.
     */
    public static final StreamCodec<ByteBuf, SyncEntityMarksPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SyncEntityMarksPayload::entityId,
            ByteBufCodecs.BOOL, SyncEntityMarksPayload::hasRapier,
            ByteBufCodecs.BOOL, SyncEntityMarksPayload::hasSpark,
            SyncEntityMarksPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncEntityMarksPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientAccess.applyMarks(payload);
            }
        });
    }
}
