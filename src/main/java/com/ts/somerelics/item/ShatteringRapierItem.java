/*
 * Implements a sword relic whose two passive abilities are driven by event handlers that share
 * state through each target's persistent data. When findRapier returns the rapier for the
 * attacker, each direct player hit stores a fraction of the damage dealt on the target, together
 * with an expiry tick and the attacker's UUID. The next direct hit by that same player adds the
 * stored amount to its damage. A main-hand right-click detonates every valid stored amount within
 * 12 blocks, scaled by a multiplier, and then starts a cooldown that is drawn as a purple item
 * bar. A tick handler clears expired marks and keeps a client-synced entity tag, and direct kills
 * can permanently raise the weapon's base attack damage modifier.
 */
package com.ts.somerelics.item;

import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.Basic.SomeRelicItemBase;
import com.ts.somerelics.network.EntityMarkSyncHelper;
import com.ts.somerelics.util.DataManager;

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
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ShatteringRapierItem extends SomeRelicItemBase {
    /**
     * Ability and stat identifiers used both in the relic template and in getStatValue,
     * isAbilityUnlocked and the cooldown helpers, so a renamed string must match in both places.
     */
    public static final String dialysis = "dialysis";
    public static final String shattering_burst = "shattering_burst";
    public static final String decisive_kill = "decisive_kill";
    public static final String progressive = "progressive";
    public static final String duration = "duration";
    public static final String harvest_ratio = "harvest_ratio";
    public static final String burst_multiplier = "burst_multiplier";
    public static final String cooldown = "cooldown";

    /**
     * Key for the stored damage in a target's persistent data; the same string is reused as the
     * entity tag that is added, removed and synced to clients.
     */
    public static final String tag_cumulative_damage = "somerelics:cumulative_damage";  // 累积伤害值 (float)
    /**
     * Absolute game tick; every check uses currentTime > expiry, so the mark is still valid on the
     * expiry tick itself.
     */
    private static final String tag_damage_expiry = "somerelics:damage_expiry";    // 过期时间 (game time ticks)
    /**
     * Only the player stored here can add to or detonate the mark; a recording hit by another
     * player starts from zero and overwrites this owner.
     */
    private static final String tag_damage_owner = "somerelics:damage_owner";       // 所有者 UUID

    /**
     * Holds the same string as shattering_burst; the shown code passes shattering_burst directly
     * to the cooldown helpers.
     */
    public static final String CD_KEY_BURST = "shattering_burst";

    /**
     * Base stats are +3 attack damage and -1.4 attack speed in the main hand, plus sword tool
     * properties and the unbreakable component; onMobKilled rebuilds these same two entries, so
     * the two places must stay in step.
     */
    public ShatteringRapierItem() {
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .attributes(ItemAttributeModifiers.builder()
                        .add(
                                Attributes.ATTACK_DAMAGE,
                                new AttributeModifier(
                                        Item.BASE_ATTACK_DAMAGE_ID,
                                        3.0,
                                        AttributeModifier.Operation.ADD_VALUE
                                ),
                                EquipmentSlotGroup.MAINHAND
                        )
                        .add(
                                Attributes.ATTACK_SPEED,
                                new AttributeModifier(
                                        Item.BASE_ATTACK_SPEED_ID,
                                        -1.4,
                                        AttributeModifier.Operation.ADD_VALUE
                                ),
                                EquipmentSlotGroup.MAINHAND
                        )
                        .build()
                )
                .component(DataComponents.TOOL, SwordItem.createToolProperties())
                .component(DataComponents.UNBREAKABLE, new Unbreakable(true))
        );
    }

    /**
     * Dialysis has 10 levels and its decisive_kill rank modifier at rank 5 gates onMobKilled;
     * formatValue only changes display, e.g. a progressive of 0.005 shows as 0.5. Cooldown values
     * are in seconds, e.g. 90 becomes 1800 ticks in performShatteringBurst.
     */
    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(dialysis)
                                .initialMaxLevel(10)
                                .passive()
                                .rankModifier(5, decisive_kill)
                                .stat(AbilityStatTemplate.builder(progressive)
                                        .initialValue(0.005D, 0.01D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.060D)
                                        .formatValue(value -> MathUtils.round(value * 100, 1))
                                        .build())
                                .stat(AbilityStatTemplate.builder(duration)
                                        .initialValue(5.0D, 8.0D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 18.0D)
                                        .formatValue(value -> MathUtils.round(value, 1))
                                        .build())
                                .stat(AbilityStatTemplate.builder(harvest_ratio)
                                        .initialValue(0.010D, 0.020D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.15D)
                                        .formatValue(value -> MathUtils.round(value * 100, 1))
                                        .build())
                                .experienceSources(ExperienceSourcesTemplate.builder()
                                        .source(ExperienceSourceTemplate.builder(dialysis).build())
                                        .source(ExperienceSourceTemplate.builder("harvesting")
                                                .rankModifierVisibilityState(decisive_kill, VisibilityState.OBFUSCATED)
                                                .build())
                                        .build())
                                .build())
                        .ability(AbilityTemplate.builder(shattering_burst)
                                .initialMaxLevel(5)
                                .requiredLevel(20)
                                .requiredPoints(3)
                                .passive()
                                .stat(AbilityStatTemplate.builder(burst_multiplier)
                                        .initialValue(0.15D, 0.35D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.95D)
                                        .formatValue(value -> MathUtils.round(value * 100, 1))
                                        .build())
                                .stat(AbilityStatTemplate.builder(cooldown)
                                        .initialValue(120.0D, 90.0D)
                                        .thresholdValue(0D, Double.MAX_VALUE)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 66.0D)
                                        .formatValue(value -> (int) MathUtils.round(value, 0))
                                        .build())
                                .experienceSources(ExperienceSourcesTemplate.builder()
                                        .source(ExperienceSourceTemplate.builder(shattering_burst).build())
                                        .build())
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .initialCost(100D)
                        .step(250D)
                        .build())
                .loot(LootTemplate.builder().entry(LootEntries.THE_END).build())
                .build();
    }

    /**
     * Main hand only and only once shattering_burst is unlocked; an active cooldown fails the
     * interaction.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.pass(stack);
        }
        if (!isAbilityUnlocked(player, stack, shattering_burst)) {
            return InteractionResultHolder.pass(stack);
        }
        if (DataManager.isCustomCooldownActive(stack, shattering_burst, level)) {
            return InteractionResultHolder.fail(stack);
        }
        // The burst runs only on the server, so the client always gets pass; a server burst that
        // finds no valid mark also passes and starts no cooldown.
        if (!level.isClientSide()) {
            boolean success = performShatteringBurst(stack, player);
            if (success) {
                return InteractionResultHolder.success(stack);
            }
        }
        return InteractionResultHolder.pass(stack);
    }


    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Reads the client level through Minecraft, so this only works client-side; with no loaded
        // level the bar is hidden.
        Level clientLevel = Minecraft.getInstance().level;
        if (clientLevel == null) return false;
        return DataManager.getCustomRemainingCooldown(stack, shattering_burst, clientLevel) > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        Level clientLevel = Minecraft.getInstance().level;
        if (clientLevel == null) return 0;

        long remaining = DataManager.getCustomRemainingCooldown(stack, shattering_burst, clientLevel);
        if (remaining <= 0) return 0;

        // If no total is stored, setting total to remaining gives progress 0, an empty bar instead
        // of a division by zero.
        long total = DataManager.getCustomTotalCooldown(stack, shattering_burst);
        if (total <= 0) total = remaining;

        // The bar fills as the cooldown elapses: total 1800 and remaining 450 give 0.75, and
        // round(9.75) is 10 of 13 pixels.
        float progress = Mth.clamp((float) (total - remaining) / total, 0f, 1f);
        return Math.round(13f * progress);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // Fixed purple as 0xRRGGBB, independent of the stack.
        return 0xA855F7;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);
        // Server-side, for a player holder only, the stored cooldown target is dropped once game
        // time reaches it; a target of 0 counts as no cooldown.
        if (!level.isClientSide() && entity instanceof Player) {
            long target = DataManager.getCustomCooldownTarget(stack, shattering_burst);
            if (target > 0 && level.getGameTime() >= target) {
                DataManager.removeCustomCooldown(stack, shattering_burst);
            }
        }
    }


    /**
     * Returns true only when at least one mark was detonated, and only then are experience,
     * cooldown and sound applied. Example: cumulative 20 with multiplier 0.35 deals 7 damage.
     */
    public boolean performShatteringBurst(ItemStack stack, Player player) {
        double multiplier = getStatValue(player, stack, shattering_burst, burst_multiplier);
        // The stat is in seconds; the long cast truncates, so 66.04 s gives 1320.8 and then 1320
        // ticks.
        long rawCooldownTicks = (long) (getStatValue(player, stack, shattering_burst, cooldown) * 20D);
        long currentTime = player.level().getGameTime();
        UUID playerUuid = player.getUUID();

        // Searches the player's bounding box grown by 12 blocks on every side and excludes the
        // player and dead entities.
        List<LivingEntity> entities = player.level().getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(12.0),
                e -> e != player && e.isAlive()
        );

        int detonated = 0;

        for (LivingEntity target : entities) {
            CompoundTag entityData = target.getPersistentData();

            // 检查基本条件（用于是否计入统计）
            if (!entityData.contains(tag_cumulative_damage)) continue;

            // getLong returns 0 when the key is missing, so a mark without an expiry fails the
            // expiry check once game time passes 0.
            long expiry = entityData.getLong(tag_damage_expiry);
            // A missing owner becomes null, and playerUuid.equals(null) is false, so unowned marks
            // are skipped.
            UUID owner = entityData.hasUUID(tag_damage_owner) ? entityData.getUUID(tag_damage_owner) : null;

            // 严格检查有效性
            if (currentTime > expiry) continue;
            if (!playerUuid.equals(owner)) continue;

            float cumulative = entityData.getFloat(tag_cumulative_damage);
            // Non-positive stored amounts are skipped and left in place.
            if (cumulative <= 0.0f) continue;

            // Cleared before the hit, or the attack handler would add the stored amount to it again.
            entityData.remove(tag_cumulative_damage);
            // 释放伤害
            target.hurt(player.damageSources().playerAttack(player), (float) (cumulative * multiplier));

            // 清除标记
            entityData.remove(tag_cumulative_damage);
            // Expiry, owner and the entity tag are cleared as well, so the tick handler and
            // tracking clients see the mark gone after the sync.
            entityData.remove(tag_damage_expiry);
            entityData.remove(tag_damage_owner);
            target.removeTag(tag_cumulative_damage);
            EntityMarkSyncHelper.syncToTracking(target);
            // Counts targets, not damage: three detonations grant three experience.
            detonated++;
        }

        if (detonated > 0) {
            addRelicExperience(player, stack, shattering_burst, shattering_burst, detonated);
            // The cooldown length is passed in ticks.
            DataManager.setCustomCooldownTarget(player, stack, shattering_burst, player.level(), rawCooldownTicks);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.PLAYERS, 1.0F, 1.8F);
            return true;
        }
        return false;
    }



    /**
     * Static handlers registered through the annotation; they pass state to one another only
     * through the three persistent-data keys.
     */
    @EventBusSubscriber
    public static class ShatteringRapierEvent {
        // ========== 攻击时追加目标身上已累积的伤害 ==========
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onPlayerAttack(LivingDamageEvent.Pre event) {
            // Pre handler at HIGHEST priority, so the stored bonus is in place before
            // lower-priority listeners read the new damage.
            if (!(event.getSource().getEntity() instanceof Player player)) return;
            // 只处理直接攻击（非法术或其他间接伤害）
            if (event.getSource().getDirectEntity() != player) return;
            ItemStack stack = findRapier(player);
            // An empty stack means findRapier did not find the rapier, so nothing is added.
            if (stack.isEmpty()) return;
            ShatteringRapierItem relic = (ShatteringRapierItem) stack.getItem();
            if (!relic.isAbilityUnlocked(player, stack, dialysis)) return;
            LivingEntity target = event.getEntity();
            CompoundTag entityData = target.getPersistentData();
            long currentTime = player.level().getGameTime();
            long expiry = entityData.getLong(tag_damage_expiry);
            UUID owner = entityData.hasUUID(tag_damage_owner) ? entityData.getUUID(tag_damage_owner) : null;
            float cumulative = 0f;
            // The bonus applies only to an unexpired mark owned by this attacker. It is not
            // consumed here; the Post handler reads it again and adds to it.
            if (owner != null && currentTime <= expiry && player.getUUID().equals(owner)) {
                cumulative = entityData.getFloat(tag_cumulative_damage);
            }
            // Example: stored 4 and a 10-damage hit give 14; at a progressive of 0.02, the Post
            // handler then stores 4 + 14 × 0.02 = 4.28.
            event.setNewDamage(cumulative + event.getNewDamage());
        }

        // Keeps the entity tag in step with the stored cumulative damage and clears it once expired
        @SubscribeEvent
        public static void onLivingTick(EntityTickEvent.Post event) {
            // Runs on every entity tick, returning early for non-living entities, the client side
            // and dead entities.
            if (!(event.getEntity() instanceof LivingEntity entity)) return;
            if (entity.level().isClientSide() || !entity.isAlive()) return;

            CompoundTag rootTag = entity.getPersistentData();
            // removeTag returns true only if the tag was present, so a sync is sent only when
            // something changed.
            if (!rootTag.contains(tag_cumulative_damage)) {
                // No dialysis damage active, remove empty tags if present
                if (entity.removeTag(tag_cumulative_damage)) {
                    EntityMarkSyncHelper.syncToTracking(entity);
                }
                return;
            }

            // Ensure the runtime tag is synced to clients
            if (entity.addTag(tag_cumulative_damage)) {
                EntityMarkSyncHelper.syncToTracking(entity);
            }

            // Uses the same > rule as the other handlers, so a mark is cleared on the first tick
            // after its expiry.
            long currentTime = entity.level().getGameTime();
            long expiry = rootTag.getLong(tag_damage_expiry);
            if (currentTime > expiry) {
                // Expired: clear data and sync removal
                rootTag.remove(tag_cumulative_damage);
                rootTag.remove(tag_damage_expiry);
                rootTag.remove(tag_damage_owner);
                entity.removeTag(tag_cumulative_damage);
                EntityMarkSyncHelper.syncToTracking(entity);
            }
        }

        // ========== 将造成伤害的一部分记录为累积伤害 ==========
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onPlayerAttackFinal(LivingDamageEvent.Post event) {
            // Post handler at LOWEST priority, after damage is applied, so getNewDamage is the
            // final amount including the Pre bonus.
            if (!(event.getSource().getEntity() instanceof Player player)) return;
            if (event.getSource().getDirectEntity() != player) return;
            ItemStack stack = findRapier(player);
            if (stack.isEmpty()) return;
            // 如果伤害已被取消，则不记录
            if (event.getNewDamage() <= 0) return;
            ShatteringRapierItem relic = (ShatteringRapierItem) stack.getItem();
            if (!relic.isAbilityUnlocked(player, stack, dialysis)) return;
            LivingEntity target = event.getEntity();
            CompoundTag entityData = target.getPersistentData();
            long currentTime = player.level().getGameTime();
            long expiry = entityData.getLong(tag_damage_expiry);
            UUID owner = entityData.hasUUID(tag_damage_owner) ? entityData.getUUID(tag_damage_owner) : null;
            float cumulative = 0f;
            if (owner != null && currentTime <= expiry && player.getUUID().equals(owner)) {
                cumulative = entityData.getFloat(tag_cumulative_damage);
            }
            // The running total grows by the final damage times the progressive stat, starting
            // from zero when the mark is expired or belongs to someone else.
            cumulative += event.getNewDamage() * (float) relic.getStatValue(player, stack, dialysis, progressive);
            // Each recording hit resets the expiry to now plus the full duration: 8 s gives 160
            // ticks.
            long totalDurationTicks = (long) (((float) relic.getStatValue(player, stack, dialysis, duration)) * 20f);
            entityData.putFloat(tag_cumulative_damage, cumulative);
            entityData.putLong(tag_damage_expiry, currentTime + totalDurationTicks);
            entityData.putUUID(tag_damage_owner, player.getUUID());
            // One dialysis experience for each recorded hit.
            relic.addRelicExperience(player, stack, dialysis, dialysis, 1);
        }

        // ========== 击杀生物时增加武器攻击伤害 ==========
        @SubscribeEvent
        public static void onMobKilled(LivingDeathEvent event) {
            // Only direct kills by a player count, and only once the decisive_kill rank modifier
            // is enabled.
            if (!(event.getSource().getEntity() instanceof Player player)) return;
            // 只处理被玩家直接击杀的情况
            if (event.getSource().getDirectEntity() != player) return;

            ItemStack stack = findRapier(player);
            if (stack.isEmpty()) return;

            ShatteringRapierItem relic = (ShatteringRapierItem) stack.getItem();
            if (!relic.isRankModifierEnabled(player, stack, decisive_kill, dialysis)) return;

            LivingEntity target = event.getEntity();
            float targetMaxHp = target.getMaxHealth();

            // 获取当前武器的基础攻击伤害修饰值
            ItemAttributeModifiers modifiers = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
            // Falls back to 3.0 when the component is missing or has no attack damage entry with
            // the base id.
            double currentDamageMod = 3.0; // 默认基础值
            if (modifiers != null) {
                for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
                    if (entry.attribute().equals(Attributes.ATTACK_DAMAGE) &&
                            entry.modifier().id().equals(Item.BASE_ATTACK_DAMAGE_ID)) {
                        currentDamageMod = entry.modifier().amount();
                        break;
                    }
                }
            }

            // The comparison uses only this modifier amount, not the player's total attack damage.
            float totalWeaponDamage = (float) currentDamageMod;

            // 如果目标最大血量不大于当前武器伤害，则不增加
            if (targetMaxHp <= totalWeaponDamage) return;

            // 计算目标最大血量超过当前伤害的部分
            float excessHp = targetMaxHp - totalWeaponDamage;
            // Example: max HP 20 and modifier 3 give an excess of 17; a ratio of 0.05 gives 0.85,
            // so the modifier becomes 3.85.
            double ratio = relic.getStatValue(player, stack, dialysis, harvest_ratio);
            float increment = (float) (excessHp * ratio);
            // Caps a single gain at the target's max health.
            increment = Math.min(increment, targetMaxHp);
            if (increment <= 0) return;

            // 更新攻击伤害属性（累加）
            ItemAttributeModifiers newModifiers = ItemAttributeModifiers.builder()
                    .add(
                            Attributes.ATTACK_DAMAGE,
                            new AttributeModifier(
                                    Item.BASE_ATTACK_DAMAGE_ID,
                                    currentDamageMod + increment,
                                    AttributeModifier.Operation.ADD_VALUE
                            ),
                            EquipmentSlotGroup.MAINHAND
                    )
                    .add(
                            Attributes.ATTACK_SPEED,
                            new AttributeModifier(
                                    Item.BASE_ATTACK_SPEED_ID,
                                    -1.4,
                                    AttributeModifier.Operation.ADD_VALUE
                            ),
                            EquipmentSlotGroup.MAINHAND
                    )
                    .build();
            // stack.set replaces the whole component, so only these two entries remain, with
            // attack speed rewritten at -1.4.
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, newModifiers);

            // 给予 harvesting 来源的经验
            relic.addRelicExperience(player, stack, dialysis, "harvesting", 1);
        }
    }



    @Override
    public int getEnchantmentValue() {
        // Enchantability value used by the enchanting table.
        return 15;
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        return true;
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        // Reports no durability, matching the unbreakable component set in the constructor.
        return false;
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility itemAbility) {
        // Sweep attacks and sword digging are granted explicitly; every other ability falls
        // through to the base class.
        if (itemAbility == ItemAbilities.SWORD_SWEEP ||
                itemAbility == ItemAbilities.SWORD_DIG) {
            return true;
        }
        return super.canPerformAction(stack, itemAbility);
    }

    /**
     * Looks up the registered rapier through findHandItem from the base class; every caller treats
     * an empty stack as not found.
     */
    public static ItemStack findRapier(LivingEntity entity) {
        return findHandItem(entity, ModItems.SHATTERING_RAPIER.get());
    }
}
