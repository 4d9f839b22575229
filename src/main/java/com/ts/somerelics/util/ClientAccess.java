/*
 * Collects client-side actions that read the Minecraft singleton at call time. It looks up the
 * local player, shows the item activation effect for a built or received stack, and mirrors
 * server-sent mark flags as tags on a client entity. Most methods return early or fall back when
 * the player, level or renderer they check is null.
 */
package com.ts.somerelics.util;

import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.network.SyncEntityMarksPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientAccess {

    private ClientAccess() {}

    public static Player getClientPlayer() {
        return Minecraft.getInstance().player;
    }

    public static float getClientPlayerMaxHealth() {
        Player player = getClientPlayer();
        // Falls back to 20, the vanilla base maximum health, when no client player exists yet.
        return player != null ? player.getMaxHealth() : 20.0f;
    }

    public static void handleTotemAnimation(int number) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // A new FATE stack is built on each call, with number stored in FATE_COUNT and FATE_STATIC
        // set to true, so the effect shows that value without touching any real inventory item.
        ItemStack animStack = new ItemStack(ModItems.FATE.get());
        animStack.set(ModDataComponents.FATE_COUNT.get(), number);
        animStack.set(ModDataComponents.FATE_STATIC.get(), true);

        mc.gameRenderer.displayItemActivation(animStack);
    }

    public static void applyMarks(SyncEntityMarksPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        
        // The lookup is by network id, so if the entity is not loaded on this client the payload
        // is ignored. Each flag either adds or removes its tag, which means a repeated payload
        // leaves the same state.
        Entity entity = mc.level.getEntity(payload.entityId());
        if (entity != null) {
            if (payload.hasRapier()) {
                entity.addTag("somerelics:client_rapier");
            } else {
                entity.removeTag("somerelics:client_rapier");
            }
            
            if (payload.hasSpark()) {
                entity.addTag("somerelics:client_spark");
            } else {
                entity.removeTag("somerelics:client_spark");
            }
        }
    }

    public static void displayActivation(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameRenderer != null) {
            mc.gameRenderer.displayItemActivation(stack);
        }
    }
}
