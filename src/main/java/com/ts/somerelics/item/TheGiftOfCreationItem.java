/*
 * Turns a worn relic into a store of charges, kept as an integer data component on the stack, and
 * spends one charge to save the wearer from a lethal hit. On the server, curioTick does three
 * things. Once a second it grants ability experience, and with resonance enabled it heals by a
 * charge-scaled share of max health. Each tick it regains one charge whenever the randomly rolled
 * KEY_NEXT_CHARGE cooldown expires, until max_charge is reached. The lowest-priority damage
 * handler spends a charge to cancel the hit, restore health and apply totem effects. The heal
 * handler only grants resonance experience, and the bar and tooltip show the same charge count
 * against max_charge.
 */
package com.ts.somerelics.item;

import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.Basic.SomeRelicWearableItemBase;
import com.ts.somerelics.network.TotemPayload;
import com.ts.somerelics.util.ClientAccess;
import com.ts.somerelics.util.DataManager;
import com.ts.somerelics.util.INonDispersibleRelic;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.VisibilityState;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourceTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourcesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.EntityUtils;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import top.theillusivec4.curios.api.SlotContext;

public class TheGiftOfCreationItem extends SomeRelicWearableItemBase implements INonDispersibleRelic {

    /**
     * Identifiers passed to the relic API: world is the ability, resonance and rebound name rank
     * modifiers and experience sources, and the rest are stat keys read through getStatValue.
     */
    public static final String world = "world";
    public static final String resonance = "resonance";
    public static final String rebound = "rebound";
    public static final String min_time = "min_time";
    public static final String max_time = "max_time";
    public static final String max_charge = "max_charge";
    public static final String heal_ratio = "heal_ratio";

    /**
     * DataManager key for the cooldown after which the next charge is regained. curioTick,
     * rollNextChargeTimer and the damage handler all share it.
     */
    public static final String KEY_NEXT_CHARGE = "next_charge";


    public TheGiftOfCreationItem() {
        // New stacks carry zero charges, and getCharges also falls back to 0, so a missing
        // component reads as empty.
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)

                .component(ModDataComponents.CREATION_CHARGES.get(), 0)
        );
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // The world ability caps at level 10, with resonance and rebound attached at ranks 3 and
        // 5. The two time stats and max_charge are shown rounded to whole numbers and heal_ratio
        // to one decimal place.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(world)
                                .initialMaxLevel(10)
                                .passive()

                                .rankModifier(3, resonance)
                                .rankModifier(5, rebound)


                                .stat(AbilityStatTemplate.builder(min_time)
                                        .initialValue(300, 240)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 180.0D)
                                        .formatValue(value -> (int) MathUtils.round(value, 0))
                                        .build())

                                .stat(AbilityStatTemplate.builder(max_time)
                                        .initialValue(360, 300)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 240.0D)
                                        .formatValue(value -> (int) MathUtils.round(value, 0))
                                        .build())
                                .stat(AbilityStatTemplate.builder(max_charge)
                                        .initialValue(1, 1)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 4.0D)
                                        .formatValue(value -> (int) MathUtils.round(value, 0))
                                        .build())
                                .stat(AbilityStatTemplate.builder(heal_ratio)
                                        .initialValue(0.2D, 0.5D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 1.5D)
                                        .formatValue(value -> MathUtils.round(value, 1))
                                        .build())


                                .experienceSources(ExperienceSourcesTemplate.builder()
                                        .source(ExperienceSourceTemplate.builder(world)
                                                .build())
                                        .source(ExperienceSourceTemplate.builder(resonance)
                                                .rankModifierVisibilityState(resonance, VisibilityState.OBFUSCATED)
                                                .build())
                                        .source(ExperienceSourceTemplate.builder(rebound)
                                                .rankModifierVisibilityState(rebound, VisibilityState.OBFUSCATED)
                                                .build())
                                        .build())
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .initialCost(100)
                        .step(250)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.FOREST)
                        .build())
                .build();
    }

    /**
     * Looks this relic up through the base class helper, which is a different path from the
     * curio-slot lookup the event handlers use.
     */
    public static ItemStack findCreation(LivingEntity livingEntity) {
        return findItem(livingEntity, ModItems.THE_GIFT_OF_CREATION.get());
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar appears only once at least one charge is stored.
        return getCharges(stack) > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Stat lookups take a player; off the client, or before a client player exists, this stays
        // null and null is passed to getStatValue.
        Player player = null;

        if (FMLEnvironment.dist == Dist.CLIENT) {
            player = ClientAccess.getClientPlayer();
        }

        int currentCharges = getCharges(stack);

        int maxCharges = (int) MathUtils.round(getStatValue(player, stack, world, max_charge), 0);

            // Guards against a max of zero and clamps to 1, because the charge count is not capped
            // here if max_charge drops. Example: 2 of 4 charges gives 0.5, 13 × 0.5 = 6.5, and
            // Math.round gives 7.
            float progress = maxCharges > 0 ? Mth.clamp((float) currentCharges / maxCharges, 0.0f, 1.0f) : 0.0f;

        // 13 is the full width of the vanilla item bar.
        return Math.round(13.0f * progress);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0x77ff33;
    }

    public static int getCharges(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.CREATION_CHARGES.get(), 0);
    }

    public static void setCharges(ItemStack stack, int charges) {
        // Negative counts become 0, but there is no upper clamp, so callers keep the count at or
        // below max_charge. The component is written only when the value actually changes.
        int clamped = Math.max(0, charges);
        if (getCharges(stack) != clamped) {
            stack.set(ModDataComponents.CREATION_CHARGES.get(), clamped);
        }
    }

    // Schedules the next charge at a random time between min_time and max_time seconds
    private void rollNextChargeTimer(LivingEntity player, ItemStack stack) {
        // Both bounds are read in seconds from the world ability's stats.
        float minSec = (float) getStatValue(player, stack, world, min_time);
        float maxSec = (float) getStatValue(player, stack, world, max_time);

        // Draws a uniform float between the two bounds. Example: min 240 and max 300 might yield
        // 270.
        float randomSec = Mth.randomBetween(player.getRandom(), minSec, maxSec);

        // Converts at 20 ticks per second and truncates any fraction, so 270 s becomes 5400 ticks.
        int randomTicks = (int) (randomSec * 20.0F);

        // Stored under KEY_NEXT_CHARGE, where curioTick later reads the target and checks whether
        // the cooldown has expired.
        DataManager.setCustomCooldownTarget(player, stack, KEY_NEXT_CHARGE, player.level(), randomTicks);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);

        // Same null fallback as getBarWidth when no client player is available.
        Player player = null;
        if (FMLEnvironment.dist == Dist.CLIENT) {
            player = ClientAccess.getClientPlayer();
        }

        int currentCharges = getCharges(stack);
        int maxCharges = (int) MathUtils.round(getStatValue(player, stack, world, max_charge), 0);

        tooltipComponents.add(Component.translatable("tooltip.somerelics.creation.charges",
                currentCharges, maxCharges).withStyle(ChatFormatting.GREEN));
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        super.curioTick(slotContext, stack);

        // All logic below runs only server-side and only for players.
        if (slotContext.entity().level().isClientSide() || !(slotContext.entity() instanceof Player player))
            return;

        Level level = player.level();

        // Until the ability is unlocked, even charge regeneration is skipped.
        if (!isAbilityUnlocked(player, stack, world))
            return;

        // The once-a-second block is keyed on the player's own tickCount, not on world time.
        if (player.tickCount % 20 == 0) {
            addRelicExperience(player, stack, world, world, 1);

            int charges = getCharges(stack);
            if (charges > 0 && player.getHealth() < player.getMaxHealth() && isRankModifierEnabled(player, stack, resonance, world)) {

                // heal_ratio is a percentage. Example: 1.5 becomes 0.015; with 3 charges and 20
                // max health the heal is 20 × 0.045 = 0.9 per second.
                float ratio = (float) getStatValue(player, stack, world, heal_ratio) / 100.0F;

                float healAmount = player.getMaxHealth() * (charges * ratio);

                if (healAmount > 0) {
                    // player.heal fires LivingHealEvent, so this heal also reaches onPlayerHeal
                    // and earns resonance experience.
                    player.heal(healAmount);
                }
            }
        }

        // Regeneration is checked every tick, outside the once-a-second block.
        int currentCharges = getCharges(stack);
        int maxCharges = (int) MathUtils.round(getStatValue(player, stack, world, max_charge), 0);

        if (currentCharges < maxCharges) {
            long targetTime = DataManager.getCustomCooldownTarget(stack, KEY_NEXT_CHARGE);

            // A target of zero or less means no timer exists yet, so the first tick below max only
            // starts one and does not grant a charge.
            if (targetTime <= 0) {
                rollNextChargeTimer(player, stack);
            } else {
                // When the timer has expired, exactly one charge is added and a fresh timer is
                // rolled, so each roll yields at most one charge.
                if (!DataManager.isCustomCooldownActive(stack, KEY_NEXT_CHARGE, level)) {
                    setCharges(stack, currentCharges + 1);

                    rollNextChargeTimer(player, stack);

                    // The level is already server-side here; the pattern match just exposes
                    // sendParticles.
                    if (level instanceof ServerLevel serverLevel) {
                        serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                                player.getX(), player.getY() + 1.0, player.getZ(),
                                8, 0.3, 0.3, 0.3, 0.05);
                    }
                }

            }
        } else {
            // At or above max, any pending timer is dropped. The next spend then finds no active
            // cooldown and starts a fresh roll.
            if (DataManager.getCustomCooldownTarget(stack, KEY_NEXT_CHARGE) > 0) {
                DataManager.removeCustomCooldown(stack, KEY_NEXT_CHARGE);
            }
        }
    }

    /**
     * Static handlers registered on the event bus through the annotation.
     */
    @EventBusSubscriber
    public static class TheGiftOfCreationEvents {

        /**
         * Lowest priority, so the damage compared against health is the value left after other
         * listeners have changed it.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onPlayerLethalDamage(LivingDamageEvent.Pre event) {
            if (!(event.getEntity() instanceof Player player)) return;

            float incomingDamage = event.getNewDamage();

            // Only lethal hits continue. Example: 6 health and 6 incoming damage leave 0, which
            // triggers the save.
            if (player.getHealth() - incomingDamage > 0.0F) return;

            // Only an equipped curio counts here.
            ItemStack stack = EntityUtils.findEquippedCurio(player, ModItems.THE_GIFT_OF_CREATION.get());

            if (stack == null || stack.isEmpty()) return;

            // The cast holds because the stack was found by this item type.
            TheGiftOfCreationItem relic = (TheGiftOfCreationItem) stack.getItem();

            if (!relic.isRankModifierEnabled(player, stack, rebound, world)) return;

            int currentCharges = getCharges(stack);

            if (currentCharges > 0) {
                setCharges(stack, currentCharges - 1);

                // A timer that is already running is kept. If the relic was full, curioTick had
                // removed the timer, so one is rolled now.
                if (!DataManager.isCustomCooldownActive(stack, KEY_NEXT_CHARGE, player.level())) {
                    relic.rollNextChargeTimer(player, stack);
                }

                relic.addRelicExperience(player, stack, world, rebound, 10);
                // Cancelling the damage to zero is what keeps the player alive; the health reset
                // below only decides how much health remains.
                event.setNewDamage(0.0F);

                PacketDistributor.sendToPlayer((ServerPlayer) player, new TotemPayload(stack));

                // Uses the count from before the charge was spent. Example: 2 charges give 0.4 +
                // 0.2 = 0.6, so 12 of 20 health; setHealth caps the result at max health.
                float healPercent = 0.4F + (currentCharges * 0.1F);
                player.setHealth(player.getMaxHealth() * healPercent);

                // Sets the player's post-hit invulnerability counter to 60 ticks.
                player.invulnerableTime = 60;

                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1));
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 3));
                player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200, 0));

                Level level = player.level();

                // With a null player the sound is broadcast to everyone nearby, including the
                // saved player.
                level.playSound(null,
                        player.getX(), player.getY(), player.getZ(),
                        SoundEvents.TOTEM_USE,
                        SoundSource.PLAYERS,
                        1.0F, 1.0F
                );

                if (level instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                            player.getX(), player.getY() + 1.0, player.getZ(),
                            50,
                            0.5, 0.5, 0.5,
                            0.3
                    );
                }
            }
        }

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onPlayerHeal(LivingHealEvent event) {
            if (!(event.getEntity() instanceof Player player)) return;

            // Zero or negative heal amounts are ignored.
            if (event.getAmount() <= 0.0F) return;

            ItemStack stack = EntityUtils.findEquippedCurio(player, ModItems.THE_GIFT_OF_CREATION.get());

            if (stack == null || stack.isEmpty()) return;

            TheGiftOfCreationItem relic = (TheGiftOfCreationItem) stack.getItem();

            // Grants one experience per heal event whatever its size, including the resonance
            // heals from curioTick.
            if (relic.isRankModifierEnabled(player, stack, resonance, world)) {
                relic.addRelicExperience(player, stack, world, resonance, 1);
            }
        }
    }
}
