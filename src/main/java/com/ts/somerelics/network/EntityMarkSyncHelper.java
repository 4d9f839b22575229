package com.ts.somerelics.network;

import com.ts.somerelics.item.ShatteringRapierItem;
import com.ts.somerelics.item.SparkItem;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sends an entity's current marks to the clients that see it.
 */
public class EntityMarkSyncHelper {

    /**
     * Server only. Both marks always go out together, since a missing one is cleared on the client.
     */
    public static void syncToTracking(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        SyncEntityMarksPayload payload = new SyncEntityMarksPayload(entity.getId(),
                entity.getTags().contains(ShatteringRapierItem.tag_cumulative_damage),
                entity.getTags().contains(SparkItem.tag_spark));
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, payload);
    }
}
