/*
 * Keeps named cooldowns on the item stack itself, in the COOLDOWN_TIMESTAMPS data component, as a
 * map from key to a start and end game time. setCustomCooldownTarget writes an entry, optionally
 * shortened by an UnlimitModuleItem the holder carries. The getters read entries back, return 0
 * when the entry is missing, and compare end times against Level.getGameTime. Because the times
 * are absolute world ticks, a cooldown keeps counting down while the stack sits unused.
 * removeCustomCooldown drops the component once its last key is gone.
 */
package com.ts.somerelics.util;

import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.item.UnlimitModuleItem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 自定义冷却系统的数据管理器。
 * 使用 Cooldown组件
 */
public class DataManager {

    /**
     * 设置一个神器的自定义冷却时间。
     * @param entity 物品的持有者（实体）
     * @param stack 神器的 ItemStack
     * @param cooldownKey 此冷却的唯一标识符
     * @param level 当前世界
     * @param durationInTicks 冷却的总时长
     * @param shouldApplyCooldownReduction 是否应用模块的冷却缩减
     */
    public static void setCustomCooldownTarget(LivingEntity entity, ItemStack stack, String cooldownKey, Level level, long durationInTicks, boolean shouldApplyCooldownReduction) {
        // An empty stack or a missing level records nothing.
        if (stack.isEmpty() || level == null) return;

        // Reduction needs a holder to search for a module and a positive duration, and passing
        // false for shouldApplyCooldownReduction keeps the raw duration.
        if (entity != null && durationInTicks > 0 && shouldApplyCooldownReduction) {
            ItemStack moduleStack = UnlimitModuleItem.findModule(entity);
            if (!moduleStack.isEmpty()) {
                UnlimitModuleItem module = (UnlimitModuleItem) moduleStack.getItem();
                if (module.isRankModifierEnabled(entity, moduleStack, UnlimitModuleItem.cooldown_half, UnlimitModuleItem.unlimit)) {
                    double cdr = module.getStatValue(entity, moduleStack, UnlimitModuleItem.unlimit, UnlimitModuleItem.cooldown_half);
                    // cdr is a fraction cut from the duration. For example, 200 ticks with cdr 0.5
                    // gives round(100) = 100. A cdr of 1.0 would round to 0, which max lifts to 1,
                    // so a reduced cooldown lasts at least one tick.
                    durationInTicks = Math.max(1L, Math.round(durationInTicks * (1.0d - cdr)));
                }
            }
        }

        long startTime = level.getGameTime();
        long targetTime = startTime + durationInTicks;

        // The default Map.of() cannot be modified, so entries are copied into a HashMap and the
        // whole map is set back on the stack. An earlier entry under the same key is overwritten.
        Map<String, ModDataComponents.CooldownEntry> currentMap = stack.getOrDefault(ModDataComponents.COOLDOWN_TIMESTAMPS.get(), Map.of());
        Map<String, ModDataComponents.CooldownEntry> newMap = new HashMap<>(currentMap);
        
        newMap.put(cooldownKey, new ModDataComponents.CooldownEntry(startTime, targetTime));

        stack.set(ModDataComponents.COOLDOWN_TIMESTAMPS.get(), newMap);
    }

    /**
     * Overload that always applies module reduction when a module is found.
     */
    public static void setCustomCooldownTarget(LivingEntity entity, ItemStack stack, String cooldownKey, Level level, long durationInTicks) {
        setCustomCooldownTarget(entity, stack, cooldownKey, level, durationInTicks, true);
    }

    /**
     * 获取一个自定义冷却开始的时间戳。
     */
    public static long getCustomCooldownStart(ItemStack stack, String cooldownKey) {
        if (stack.isEmpty()) return 0;
        Map<String, ModDataComponents.CooldownEntry> cooldowns = stack.get(ModDataComponents.COOLDOWN_TIMESTAMPS.get());
        // A missing component or key yields 0.
        if (cooldowns != null && cooldowns.containsKey(cooldownKey)) {
            return cooldowns.get(cooldownKey).startTime();
        }
        return 0;
    }

    /**
     * 获取一个自定义冷却的目标结束时间戳。
     */
    public static long getCustomCooldownTarget(ItemStack stack, String cooldownKey) {
        if (stack.isEmpty()) return 0;
        Map<String, ModDataComponents.CooldownEntry> cooldowns = stack.get(ModDataComponents.COOLDOWN_TIMESTAMPS.get());
        // A missing component or key yields 0, which getCustomRemainingCooldown reads as no
        // cooldown.
        if (cooldowns != null && cooldowns.containsKey(cooldownKey)) {
            return cooldowns.get(cooldownKey).endTime();
        }
        return 0;
    }

    /**
     * 获取一个自定义冷却的总时长。
     */
    public static long getCustomTotalCooldown(ItemStack stack, String cooldownKey) {
        if (stack.isEmpty()) return 0;
        Map<String, ModDataComponents.CooldownEntry> cooldowns = stack.get(ModDataComponents.COOLDOWN_TIMESTAMPS.get());
        if (cooldowns != null && cooldowns.containsKey(cooldownKey)) {
            ModDataComponents.CooldownEntry entry = cooldowns.get(cooldownKey);
            // Clamped so an end before the start, such as from a negative duration given to the
            // setter, reports 0 instead of a negative length.
            return Math.max(0, entry.endTime() - entry.startTime());
        }
        return 0;
    }

    /**
     * 计算并返回一个自定义冷却的剩余时间（tick）。
     */
    public static long getCustomRemainingCooldown(ItemStack stack, String cooldownKey, Level level) {
        if (stack.isEmpty() || level == null) return 0;

        long endTime = getCustomCooldownTarget(stack, cooldownKey);
        // This 0 covers both a missing entry and a missing component.
        if (endTime <= 0) return 0;

        long currentTime = level.getGameTime();
        // Example: an end of 1200 at game time 1150 leaves 50 ticks, while at 1250 the difference
        // is -50, which is clamped to 0.
        long remaining = endTime - currentTime;

        return Math.max(0, remaining);
    }

    /**
     * 检查一个自定义冷却是否处于激活状态。
     */
    public static boolean isCustomCooldownActive(ItemStack stack, String cooldownKey, Level level) {
        // True while at least one tick remains, so the cooldown ends on the tick where game time
        // reaches the end time.
        return getCustomRemainingCooldown(stack, cooldownKey, level) > 0;
    }

    /**
     * 移除指定的自定义冷却。
     */
    public static void removeCustomCooldown(ItemStack stack, String cooldownKey) {
        if (stack.isEmpty()) return;

        Map<String, ModDataComponents.CooldownEntry> currentMap = stack.get(ModDataComponents.COOLDOWN_TIMESTAMPS.get());
        if (currentMap == null || !currentMap.containsKey(cooldownKey)) return;

        Map<String, ModDataComponents.CooldownEntry> newMap = new HashMap<>(currentMap);
        newMap.remove(cooldownKey);

        // Removing the component after the last key keeps an empty map from being stored on the
        // stack.
        if (newMap.isEmpty()) {
            stack.remove(ModDataComponents.COOLDOWN_TIMESTAMPS.get());
        } else {
            stack.set(ModDataComponents.COOLDOWN_TIMESTAMPS.get(), newMap);
        }
    }
}
