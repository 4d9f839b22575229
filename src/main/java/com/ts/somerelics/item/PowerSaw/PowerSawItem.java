/*
 * Turns the held saw into a continuous attack: use starts an item use that lasts until release,
 * and server ticks of that use may hit one nearby living entity. The relic template supplies the
 * frequency and damage_ratio stats read on those ticks, plus the bleed, tear and experience
 * entries that PowerSawHandler reads. Each hit is wrapped in PowerSawHandler's sawing flag, set
 * just before the damage call and cleared right after it.
 */
package com.ts.somerelics.item.PowerSaw;

import com.ts.somerelics.Somerelics;
import com.ts.somerelics.event.PowerSawHandler;
import com.ts.somerelics.item.Basic.SomeRelicItemBase;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourceTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourcesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.Comparator;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

/**
 * Hand-held chainsaw relic. Holding use saws the nearest living entity in reach; PowerSawHandler
 * adds bleed, tear and experience to its hits.
 */
public class PowerSawItem extends SomeRelicItemBase {

    /**
     * One per stack at epic rarity; all ability data lives in the relic template below, not in the
     * item properties.
     */
    public PowerSawItem() {
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC));
    }

    /**
     * The chainsaw ability ties its bleed modifier to rank 2 and its tear modifier to rank 4; each
     * stat gets a starting range and an ADDITIVE target, and leveling starts at a cost of 100 with
     * a step of 250.
     */
    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // frequency is in hits per second and bleed_duration in seconds; the rest are fractions
        // shown as percentages.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(PowerSawHandler.chainsaw)
                                .initialMaxLevel(10)
                                .passive()
                                .rankModifier(2, PowerSawHandler.bleed)
                                .rankModifier(4, PowerSawHandler.tear)
                                .stat(AbilityStatTemplate.builder(PowerSawHandler.frequency)
                                        .initialValue(2D, 3D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 5D)
                                        .formatValue(value -> MathUtils.round(value, 1))
                                        .build())
                                .stat(AbilityStatTemplate.builder(PowerSawHandler.damage_ratio)
                                        .initialValue(0.3D, 0.4D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.8D)
                                        .formatValue(value -> MathUtils.round(value * 100, 1))
                                        .build())
                                .stat(AbilityStatTemplate.builder(PowerSawHandler.tear_count)
                                        .initialValue(2D, 3D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 6D)
                                        .formatValue(value -> (int) MathUtils.round(value, 0))
                                        .build())
                                .stat(AbilityStatTemplate.builder(PowerSawHandler.tear_damage)
                                        .initialValue(0.1D, 0.15D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.4D)
                                        .formatValue(value -> MathUtils.round(value * 100, 1))
                                        .build())
                                .stat(AbilityStatTemplate.builder(PowerSawHandler.bleed_duration)
                                        .initialValue(2D, 3D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 5D)
                                        .formatValue(value -> MathUtils.round(value, 1))
                                        .build())
                                .stat(AbilityStatTemplate.builder(PowerSawHandler.bleed_bonus)
                                        .initialValue(0.05D, 0.08D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.15D)
                                        .formatValue(value -> MathUtils.round(value * 100, 1))
                                        .build())
                                .stat(AbilityStatTemplate.builder(PowerSawHandler.max_bonus)
                                        .initialValue(0.3D, 0.5D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 1.2D)
                                        .formatValue(value -> MathUtils.round(value * 100, 1))
                                        .build())
                                .experienceSources(ExperienceSourcesTemplate.builder()
                                        .source(ExperienceSourceTemplate.builder("sawing").build())
                                        .source(ExperienceSourceTemplate.builder("bleeding").build())
                                        .source(ExperienceSourceTemplate.builder("tearing").build())
                                        .build())
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .initialCost(100D)
                        .step(250D)
                        .build())
                .build();
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Until the chainsaw ability is unlocked, use passes and no item use starts, so no saw
        // hits happen.
        if (!isAbilityUnlocked(player, stack, PowerSawHandler.chainsaw)) {
            return InteractionResultHolder.pass(stack);
        }
        // Starting the use is what makes the game call onUseTick every tick while the button is
        // held; consume marks the hand's action as handled.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks is an hour of game time, so a held use practically never runs out; hits stop
        // when the player releases.
        return 72000;
    }

    /**
     * Every 20/frequency ticks of holding use, one hit on the nearest living entity within 3
     * blocks, for the player's attack damage times damage_ratio. The hit lands through the
     * invulnerability window, like the tear hits.
     */
    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        // Damage is dealt on the server only; client ticks and non-player users return at once.
        if (level.isClientSide() || !(entity instanceof Player player)) return;

        double frequency = getStatValue(player, stack, PowerSawHandler.chainsaw, PowerSawHandler.frequency);
        // Ticks between hits, from hits per second: frequency 2 gives 20 / 2 = 10, frequency 3
        // gives 20 / 3 = 6.67, truncated to 6. The 1.0E-3 floor keeps a zero or negative stat from
        // dividing by zero (it gives 20000), and the outer max keeps a frequency above 20 from
        // giving 0, which would make the modulo below divide by zero.
        int interval = Math.max(1, (int) (20 / Math.max(frequency, 1.0E-3)));
        // Hits fall on ticks where the remaining use count is a multiple of the interval, so the
        // spacing holds without a stored timer.
        if (remainingUseDuration % interval != 0) return;

        // Candidates come from the player's box grown 3 blocks on every axis, so its corners reach
        // past 3 blocks; nearness is measured on X and Z only, so an entity straight above or
        // below counts as distance 0.
        LivingEntity target = level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(3.0),
                        e -> e != player && e.isAlive()).stream()
                .min(Comparator.comparingDouble(e -> Math.pow(e.getX() - player.getX(), 2) + Math.pow(e.getZ() - player.getZ(), 2)))
                .orElse(null);
        // No living entity in range: this tick does nothing.
        if (target == null) return;

        // For example, attack damage 4 and damage_ratio 0.5 give a 2.0 hit.
        float damage = (float) (player.getAttributeValue(Attributes.ATTACK_DAMAGE)
                * getStatValue(player, stack, PowerSawHandler.chainsaw, PowerSawHandler.damage_ratio));
        // The sawing flag is set only for this one damage call; finally clears it even if the hit
        // throws, so it never stays set past this call.
        PowerSawHandler.setSawing(true);
        try {
            Somerelics.SomerelicsEvent.noTranslationDamage(target, player.damageSources().playerAttack(player), damage);
        } finally {
            PowerSawHandler.setSawing(false);
        }
    }
}
