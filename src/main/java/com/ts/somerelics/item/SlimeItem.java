/*
 * Implements a wearable relic that banks surplus saturation on its item stack and gives it back to
 * the player later. Food gains go through applyFoodGain, which caps the food level and can turn
 * overflow food into saturation. It then tops up the player's saturation and stores the rest on
 * the equipped stack, up to a capacity of max food level times the stomach_cap stat; kills can
 * also add to the store. The stored amount lives in a stack data component and is mirrored, with
 * an equipped flag, in the player's persistent data, and setStoredSaturationForPlayer keeps both
 * in step. Each decrease of the mirrored amount can add blood to a worn Blood Grail through the
 * circulation synergy.
 */
package com.ts.somerelics.item;

import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.Basic.SomeRelicWearableItemBase;
import com.ts.somerelics.util.ClientAccess;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.VisibilityState;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourceTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourcesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.SynergyTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.conditions.AbilityConditionTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.conditions.RelicConditionTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.stats.SynergyStatTemplate;
import it.hurts.sskirillss.relics.init.RelicsRelicContainers;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import top.theillusivec4.curios.api.SlotContext;

/**
 * All mutable state lives on item stacks, in the player's persistent data and in one static
 * attribute cache; the helpers are static and take the stack and relic as arguments.
 */
public class SlimeItem extends SomeRelicWearableItemBase {
    /**
     * Ability, rank modifier and stat identifiers; the template and the stat lookups below use the
     * same strings, so renaming only one side breaks the lookups.
     */
    public static final String stomach = "stomach";
    public static final String digestion = "digestion";
    public static final String eat = "eat";
    public static final String stomach_cap = "stomach_cap";
    public static final String conversion = "conversion";
    public static final String hp_ratio = "hp_ratio";

    /**
     * Persistent-data keys for the equipped flag and the mirrored saturation, read by
     * hasSlimeEquipped and getStoredSaturationFromPlayer.
     */
    public static final String TAG_HAS_SLIME = "somerelics:has_slime";
    public static final String TAG_CACHED_SATURATION = "somerelics:cached_saturation";

    /**
     * Synergy id and its single stat, declared in the template and read in
     * setStoredSaturationForPlayer.
     */
    public static final String SYNERGY_CIRCULATION = "circulation";
    public static final String STAT_CIRCULATION_BLOOD_RATE = "blood_generation_rate";

    public static final String TAG_LAST_FOOD = "somerelics:last_food";
    public static final String TAG_LAST_SAT = "somerelics:last_sat";

    public SlimeItem() {
        // The component default of 0 gives every new stack an explicit empty store.
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .component(ModDataComponents.SLIME_STORED_SATURATION.get(), 0f)
        );
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // The stomach ability caps at level 10, registers digestion at rank 3 and eat at rank 5,
        // and shows its three ratio stats as percentages with one decimal. The circulation synergy
        // needs both this relic and the Blood Grail in Curios slots, with their stomach and feast
        // abilities.
        return RelicTemplate.builder()
            .abilities(AbilitiesTemplate.builder()
                .ability(AbilityTemplate.builder(stomach)
                    .initialMaxLevel(10)
                    .passive()
                    .rankModifier(3, digestion)
                    .rankModifier(5, eat)
                    .stat(AbilityStatTemplate.builder(stomach_cap).initialValue(0.25D, 0.5D).targetValue(RelicsScalingModels.ADDITIVE.get(), 3D).formatValue(value -> MathUtils.round(value * 100D, 1)).build())
                    .stat(AbilityStatTemplate.builder(conversion).initialValue(0.15D, 0.3D).targetValue(RelicsScalingModels.ADDITIVE.get(), 1.2D).formatValue(value -> MathUtils.round(value * 100D, 1)).build())
                    .stat(AbilityStatTemplate.builder(hp_ratio).initialValue(0.02D, 0.05D).targetValue(RelicsScalingModels.ADDITIVE.get(), 0.2D).formatValue(value -> MathUtils.round(value * 100D, 1)).build())
                    .experienceSources(ExperienceSourcesTemplate.builder()
                        .source(ExperienceSourceTemplate.builder("eating")
                            .build())
                        .source(ExperienceSourceTemplate.builder("devouring")
                            .rankModifierVisibilityState(eat, VisibilityState.OBFUSCATED)
                            .build())
                        .build())
                    .build())
                .synergy(SynergyTemplate.builder(SYNERGY_CIRCULATION)
                    .rankModifier(3, STAT_CIRCULATION_BLOOD_RATE)
                    .stat(SynergyStatTemplate.builder(STAT_CIRCULATION_BLOOD_RATE).thresholdValue(1.0, 2.0).formatValue(v -> MathUtils.round(v * 100D, 1)).build())
                    .condition(RelicConditionTemplate.builder(() -> (IRelicItem) ModItems.SLIME.get())
                            .container(RelicsRelicContainers.CURIOS.get())
                            .condition(AbilityConditionTemplate.builder(stomach)
                                    .build())
                            .build())
                    .condition(RelicConditionTemplate.builder(() -> (IRelicItem) ModItems.BLOOD_GRAIL.get())
                            .container(RelicsRelicContainers.CURIOS.get())
                            .condition(AbilityConditionTemplate.builder(BloodGrailItem.feast)
                                .build())
                            .build())
                    .build())
            .build())
        .leveling(LevelingTemplate.builder()
            .initialCost(200D)
            .step(300D)
            .build())
        .loot(LootTemplate.builder()
            .entry(LootEntries.AQUATIC)
            .build())
        .build();
    }

    // ================= Helper Methods =================
    public static ItemStack findSlime(LivingEntity entity) {
        return findItem(entity, ModItems.SLIME.get());
    }

    /**
     * Calling findSlime(player) selects this more specific overload; the cast forces the
     * LivingEntity overload, so this does not call itself.
     */
    public static ItemStack findSlime(Player player) {
        return findSlime((LivingEntity) player);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return getStoredSaturation(stack) > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The player stays null outside the client; a null entity makes getMaxSaturationCapacity
        // skip its equipped-stack check.
        Player player = null;
        if (FMLEnvironment.dist == Dist.CLIENT) {
            player = ClientAccess.getClientPlayer();
        }

        float maxFood = getMaxFoodLevel(player);
        float maxCap = getMaxSaturationCapacity(player, stack, this, maxFood);
        float current = getStoredSaturation(stack);

        // avoid divide by zero
        float progress = maxCap > 0 ? Mth.clamp(current / maxCap, 0.0f, 1.0f) : 0.0f;
        // The bar spans 13 units, so a cap of 10 (max food 20 times 0.5) with 5 stored gives
        // progress 0.5 and Math.round(6.5f) = 7.
        return Math.round(13.0f * progress);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // Fixed RGB color, independent of fill level.
        return 0x6F4E37;
    }

    public static float getStoredSaturation(ItemStack stack) {
        if (stack.isEmpty()) return 0f;
        return stack.getOrDefault(ModDataComponents.SLIME_STORED_SATURATION.get(), 0f);
    }

    public static void setStoredSaturation(ItemStack stack, float amount) {
        // Negative amounts are clamped to 0, so callers may subtract without checking for
        // underflow.
        float clamped = Math.max(0f, amount);
        // Only update if changed
        if (getStoredSaturation(stack) != clamped) {
            stack.set(ModDataComponents.SLIME_STORED_SATURATION.get(), clamped);
        }
    }

    /**
     * Built once on first use and never rebuilt. It matches any namespace whose attribute path
     * contains max_hunger or max_food. The list is published only once it is full, so a thread
     * racing the first call builds its own rather than reading a partial one.
     */
    private static volatile List<Holder<Attribute>> CACHED_HUNGER_ATTRS = null;
    private static List<Holder<Attribute>> getHungerAttributes() {
        if (CACHED_HUNGER_ATTRS == null) {
            List<Holder<Attribute>> attrs = new ArrayList<>();
            for (Map.Entry<ResourceKey<Attribute>, Attribute> entry : BuiltInRegistries.ATTRIBUTE.entrySet()) {
                String path = entry.getKey().location().getPath();
                if (path.contains("max_hunger") || path.contains("max_food")) {
                    // Only keys that resolve to a holder are added; the list keeps registry
                    // iteration order, which decides the priority in getMaxFoodLevel.
                    BuiltInRegistries.ATTRIBUTE.getHolder(entry.getKey()).ifPresent(attrs::add);
                }
            }
            CACHED_HUNGER_ATTRS = attrs;
        }
        return CACHED_HUNGER_ATTRS;
    }

    /**
     * Returns the value of the first cached hunger attribute the player has. A null player on the
     * client falls back to the local player; in every other case the result is 20.
     */
    public static float getMaxFoodLevel(Player player) {
        if (player != null) {
            List<Holder<Attribute>> attrs = getHungerAttributes();
            if (!attrs.isEmpty()) {
                for (Holder<Attribute> holder : attrs) { 
                    if (player.getAttributes().hasAttribute(holder)) {
                        return (float) player.getAttributeValue(holder);
                    }
                }
            }
        } else if (FMLEnvironment.dist == Dist.CLIENT) {
            Player clientPlayer = ClientAccess.getClientPlayer();
            if (clientPlayer != null) {
                return getMaxFoodLevel(clientPlayer);
            }
        }
        return 20f;
    }

    public static float getMaxSaturationCapacity(LivingEntity entity, ItemStack stack, SlimeItem relic, float maxFoodLevel) {
        // This is a reference comparison, so a copy of the stack, or a second Slime that findSlime
        // does not return, gets capacity 0. So does an equipped Slime whose stomach ability is
        // still locked.
        if (entity != null && (findSlime(entity) != stack || !relic.isAbilityUnlocked(entity, stack, stomach))) {
            return 0f;
        }
        double ratio = relic.getStatValue(entity, stack, stomach, stomach_cap);
        // For example, max food 20 and stomach_cap 0.5 give a capacity of 10.
        return (float) (maxFoodLevel * ratio);
    }

    public static void addStoredSaturation(Player player, ItemStack stack, SlimeItem relic, float amount, float maxFoodLevel) {
        float current = getStoredSaturation(stack);
        float maxCap = getMaxSaturationCapacity(player, stack, relic, maxFoodLevel);
        // With zero capacity the gain is dropped. Otherwise the result is capped, which also cuts
        // an existing store that is above a newly lowered cap: stored 12, cap 10, adding 1 leaves
        // 10.
        if (maxCap > 0) {
            setStoredSaturation(stack, Math.min(maxCap, current + amount));
        }
    }

    public static boolean hasSlimeEquipped(Player player) {
        if (player == null) return false;
        // Use Persistent Data for check
        return player.getPersistentData().getBoolean(TAG_HAS_SLIME);
    }

    public static float getStoredSaturationFromPlayer(Player player) {
        if (player == null) return 0f;
        // A missing key reads as 0, so an unequipped player reports an empty store.
        return player.getPersistentData().getFloat(TAG_CACHED_SATURATION);
    }
    
    public static void setStoredSaturationForPlayer(Player player, float amount) {
        float safeAmount = Math.max(0f, amount);
        float current = getStoredSaturationFromPlayer(player);
        // Consumption is measured against the mirrored value, not the stack, so it depends on the
        // mirror having been synced beforehand.
        float consumed = current - safeAmount;
        
        player.getPersistentData().putFloat(TAG_CACHED_SATURATION, safeAmount);
        
        // The new amount is copied to whichever Slime findSlime returns, keeping the stack and the
        // mirror equal.
        ItemStack slimeStack = findSlime(player);
        if (!slimeStack.isEmpty()) {
             setStoredSaturation(slimeStack, safeAmount);
        }

        // Blood is only added on the server, only when the store shrank, and only while the
        // circulation synergy is active on this Slime.
        if (consumed > 0f && !player.level().isClientSide() && !slimeStack.isEmpty()
                && slimeStack.getItem() instanceof SlimeItem slime
                && slime.isSynergyModEnable(player, slimeStack, SYNERGY_CIRCULATION, STAT_CIRCULATION_BLOOD_RATE)) {
            // Find Blood Grail
                var grailStack = BloodGrailItem.findBloodGrail(player);
                if (!grailStack.isEmpty() && grailStack.getItem() instanceof BloodGrailItem grail) {
                    float rate = (float) slime.getSynergyStatValue(player, slimeStack, SYNERGY_CIRCULATION, STAT_CIRCULATION_BLOOD_RATE);
                    // A rate of 0 or below falls back to a 1:1 conversion.
                    float multiplier = rate > 0f ? rate : 1.0f;

                    // 1 Saturation -> 1 Blood default
                    int bloodToAdd = Math.max(1, (int) Math.ceil(consumed * multiplier));
                    BloodGrailItem.GrailEvent.addBlood(player, grailStack, grail, bloodToAdd, BloodGrailItem.feast);
                }
        }
    }

    public static boolean canPlayerEatOrGain(Player player, int foodLevel, float saturationLevel) {
        float maxFoodLevel = getMaxFoodLevel(player);
        // Without a Slime, only the player's max food level applies
        if (!hasSlimeEquipped(player)) return foodLevel < maxFoodLevel;
        
        ItemStack stack = findSlime(player);
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof SlimeItem relic)) return foodLevel < maxFoodLevel;

        if (!relic.isAbilityUnlocked(player, stack, stomach)) {
            return foodLevel < maxFoodLevel;
        }

        float stored = getStoredSaturation(stack);
        float maxCap = getMaxSaturationCapacity(player, stack, relic, maxFoodLevel);
        // With the stomach unlocked, eating is also allowed at full food if saturation is below
        // the food level or the store has room. For example, food 20 of 20, saturation 20, stored
        // 4 of cap 10 returns true.
        return foodLevel < maxFoodLevel || saturationLevel < foodLevel || (maxCap > 0 && stored < maxCap);
    }

    public static void applyFoodGain(Player player, FoodData foodData, int foodGain, float satGain) {
        // If the player doesn't have a Slime equipped, return immediately
        if (!hasSlimeEquipped(player)) return;
        
        ItemStack stack = findSlime(player);
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof SlimeItem relic)) return;

        float maxFood = getMaxFoodLevel(player);
        int currentFood = foodData.getFoodLevel();
        int targetFood = currentFood + foodGain;
        
        // For example, food 18 plus a gain of 6 against max 20 gives target 24, an overflow of 4,
        // and food set to 20.
        int overflowFood = Math.max(0, targetFood - (int) maxFood);
        foodData.setFoodLevel(Math.min((int) maxFood, targetFood));

        float convertedSat = 0f;
        // Overflow food only becomes saturation once digestion is active; at a conversion of 0.3,
        // an overflow of 4 adds 1.2.
        if (relic.isRankModifierEnabled(player, stack, digestion, stomach)) {
            double convRate = relic.getStatValue(player, stack, stomach, conversion);
            convertedSat = (float) (overflowFood * convRate);
        }

        float totalSatGain = satGain + convertedSat;
        
        // Player saturation may not exceed the current food level, so the food level is the
        // ceiling here.
        float maxPlayerSat = foodData.getFoodLevel();
        float currentSat = foodData.getSaturationLevel();
        float satNeeded = Math.max(0, maxPlayerSat - currentSat);
        
        // Continuing the example: a saturation gain of 2 plus 1.2 gives 3.2; with saturation at 19
        // only 1 fits, so 2.2 overflows to the store.
        float fillToPlayer = Math.min(totalSatGain, satNeeded);
        foodData.setSaturation(currentSat + fillToPlayer);
        
        float overflowToStore = totalSatGain - fillToPlayer;
        if (overflowToStore > 0 && relic.isAbilityUnlocked(player, stack, stomach)) {
            // The stack is updated first and then its value is mirrored; since the mirror goes up,
            // consumption is negative and no blood is added.
            addStoredSaturation(player, stack, relic, overflowToStore, maxFood);
            setStoredSaturationForPlayer(player, getStoredSaturation(stack));
            relic.addRelicExperience(player, stack, stomach, "eating", 1);
        }
    }

    // ================= Curio Interface =================

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Sets the flag and syncs the mirror to this stack before draining, because the drain
        // measures consumption against the mirror.
        super.onEquip(slotContext, prevStack, stack);
        if (slotContext.entity() instanceof Player player) {
            player.getPersistentData().putBoolean(TAG_HAS_SLIME, true);
            player.getPersistentData().putFloat(TAG_CACHED_SATURATION, getStoredSaturation(stack));
            if (!player.level().isClientSide()) {
                // Draining only on the server keeps food data and blood gain authoritative there.
                drainStoredToPlayer(player, stack);
            }
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        super.onUnequip(slotContext, newStack, stack);
        if (slotContext.entity() instanceof Player player) {
            // Swapping one Slime for another keeps the flag and mirror; any other replacement
            // clears them, so hasSlimeEquipped returns false again.
            if (newStack.getItem() != stack.getItem()) {
                player.getPersistentData().remove(TAG_HAS_SLIME);
                player.getPersistentData().remove(TAG_CACHED_SATURATION);
            }
        }
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        super.curioTick(slotContext, stack);
        if (slotContext.entity() instanceof Player player) {
            // Server-side: restore the equipped flag if it is missing
            if (!player.level().isClientSide()) {
                // Recreates both entries whenever the flag is missing on the server, so
                // hasSlimeEquipped becomes true within a tick of the relic being worn.
                if (!player.getPersistentData().getBoolean(TAG_HAS_SLIME)) {
                    player.getPersistentData().putBoolean(TAG_HAS_SLIME, true);
                    player.getPersistentData().putFloat(TAG_CACHED_SATURATION, getStoredSaturation(stack));
                }
            }
        }
    }

    // ================= Mechanics =================

    public static void drainStoredToPlayer(Player player, ItemStack stack) {
        // Empty or negative stores exit early with no writes.
        float stored = getStoredSaturation(stack);
        if (stored <= 0) return;

        FoodData foodData = player.getFoodData();
        float maxFood = getMaxFoodLevel(player);
        
        int currentFood = foodData.getFoodLevel();
        // Food is filled first and only in whole points, taken from the integer part of the store.
        int foodNeeded = (int)maxFood - currentFood;
        
        if (foodNeeded > 0) {
            // For example, stored 7.5 with food 15 of 20 fills 5 food and leaves 2.5.
            int fillFood = Math.min((int)stored, foodNeeded);
            foodData.setFoodLevel(currentFood + fillFood);
            stored -= fillFood;
        }

        if (stored > 0) {
            // The remainder then tops up saturation up to the food level: saturation 18 of 20
            // takes 2, leaving 0.5.
            float maxSat = foodData.getFoodLevel();
            float currentSat = foodData.getSaturationLevel();
            float satNeeded = Math.max(0, maxSat - currentSat);
            if (satNeeded > 0) {
                float fillSat = Math.min(stored, satNeeded);
                foodData.setSaturation(currentSat + fillSat);
                stored -= fillSat;
            }
        }
        
        // The mirror still holds the pre-drain value, so the amount drained here counts as
        // consumption and can add blood.
        setStoredSaturationForPlayer(player, stored);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);

        Player player = null;
        if (FMLEnvironment.dist == Dist.CLIENT) {
             player = ClientAccess.getClientPlayer();
        }
        
        float stored = getStoredSaturation(stack);
        // Capacity is 0 while the ability is locked or this stack is not the equipped Slime
        float maxCap = getMaxSaturationCapacity(player, stack, this, getMaxFoodLevel(player));
        
        // Show current/max
        tooltipComponents.add(Component.translatable("tooltip.somerelics.slime.store", 
            String.format("%.1f", stored), 
            String.format("%.1f", maxCap)
        ).withStyle(ChatFormatting.BLUE));

    }
    
    /**
     * Static handler registered through the annotation; it reuses the same store helpers as
     * applyFoodGain.
     */
    @EventBusSubscriber
    public static class SlimeEvent {
        
        @SubscribeEvent
        public static void onLivingDeath(LivingDeathEvent event) {
            // Only deaths credited to a player entity are handled.
            if (event.getSource().getEntity() instanceof Player player) {
                if (!hasSlimeEquipped(player)) return;
                
                ItemStack stack = findSlime(player);
                if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof SlimeItem relic)) return;
                
                // Devouring needs the eat rank modifier to be active.
                if (relic.isRankModifierEnabled(player, stack, eat, stomach)) {
                    LivingEntity target = event.getEntity();
                    float maxHp = target.getMaxHealth();
                    
                    double ratio = relic.getStatValue(player, stack, stomach, hp_ratio);
                    // For example, a target with 20 max health and an hp_ratio of 0.05 adds 1.0
                    // saturation, still capped by the store's capacity.
                    float gainSaturation = (float) (maxHp * ratio);
                    
                    if (gainSaturation > 0) {
                        addStoredSaturation(player, stack, relic, gainSaturation, getMaxFoodLevel(player));
                        // Mirroring after the add raises the cached value, so no blood is produced
                        // by this gain.
                        setStoredSaturationForPlayer(player, getStoredSaturation(stack));
                        relic.addRelicExperience(player, stack, stomach, "devouring", 1);
                    }
                }
            }
        }
    }
}
