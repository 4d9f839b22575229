/*
 * Sends a complete item stack and, once queued onto the client's main thread, has
 * ClientAccess.displayActivation show the item activation effect for it. The dist check keeps the
 * client-only ClientAccess from being reached outside the client.
 */
package com.ts.somerelics.network;

import com.ts.somerelics.util.ClientAccess;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TotemPayload(ItemStack stack) implements CustomPacketPayload {
    public static final Type<TotemPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("somerelics", "totem"));

    /**
     * ItemStack.STREAM_CODEC needs registry access to encode items and their components, which is
     * why this codec is typed on RegistryFriendlyByteBuf rather than a plain ByteBuf.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TotemPayload> STREAM_CODEC = StreamCodec.composite(
        ItemStack.STREAM_CODEC,
        TotemPayload::stack,
        TotemPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TotemPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientAccess.displayActivation(payload.stack());
            }
        });
    }
}
