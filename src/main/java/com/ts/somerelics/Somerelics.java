package com.ts.somerelics;

import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.BloodGrailItem;
import com.ts.somerelics.item.CrimeItem;
import com.ts.somerelics.network.FateTotemPayload;
import com.ts.somerelics.network.SyncEntityMarksPayload;
import com.ts.somerelics.network.TotemPayload;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The mod's start: registers the data components, the items and the three client payloads.
 */
@Mod(Somerelics.MODID)
public class Somerelics {
    public static final String MODID = "somerelics";

    public Somerelics(IEventBus modEventBus, ModContainer modContainer) {
        // Components first: the item constructors read them for their default components.
        ModDataComponents.REGISTRAR.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, Somerelics::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(FateTotemPayload.TYPE, FateTotemPayload.STREAM_CODEC, FateTotemPayload::handle);
        registrar.playToClient(TotemPayload.TYPE, TotemPayload.STREAM_CODEC, TotemPayload::handle);
        registrar.playToClient(SyncEntityMarksPayload.TYPE, SyncEntityMarksPayload.STREAM_CODEC, SyncEntityMarksPayload::handle);
    }

    @EventBusSubscriber
    public static class SomerelicsEvent {

        /**
         * Deals damage that always lands and never moves the target: the invulnerability window is
         * cleared before the hit, and the motion from before the hit is put back after it.
         */
        public static void noTranslationDamage(LivingEntity target, DamageSource source, float amount) {
            Vec3 motion = target.getDeltaMovement();
            target.invulnerableTime = 0;
            target.hurt(source, amount);
            target.setDeltaMovement(motion);
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onLivingIncomingDamageHIGHEST(LivingIncomingDamageEvent event) {
            BloodGrailItem.GrailEvent.onLivingIncomingDamageHIGHEST(event);
        }

        @SubscribeEvent
        public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
            CrimeItem.CrimeEvent.onLivingIncomingDamage(event);
        }
    }
}
