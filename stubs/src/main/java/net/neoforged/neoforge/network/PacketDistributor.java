// Stand-in for NeoForge's PacketDistributor: a payload for the local client's player is encoded with its registered
// codec, decoded and handed to its handler; other players have no client here, so theirs are dropped.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player != Minecraft.getInstance().player) return;
        deliver(player, payload);
    }

    /** Every player in the entity's level tracks it here; a player entity gets its own too. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        for (Player player : entity.level().players()) {
            if (player instanceof ServerPlayer serverPlayer) sendToPlayer(serverPlayer, payload);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(Player player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration registration = PayloadRegistrar.clientbound().get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(player.level().registryAccess());
        ((StreamCodec) registration.codec()).encode(buf, payload);
        Object received = ((StreamCodec) registration.codec()).decode(buf);
        registration.handler().handle(received, () -> Minecraft.getInstance().player);
    }
}
