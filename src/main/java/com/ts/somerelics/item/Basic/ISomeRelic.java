/*
 * Default helpers that read a relic's ability, stat, synergy and leveling data through
 * getRelicData, returning false, null or 0 whenever the stack is empty or a data layer is missing.
 * Ability cooldowns live in two stores, the library's activation cooldown and a DataManager
 * custom-cooldown target, and setAbilityCooldown writes both. tickCooldownCheck, which the
 * wearable base class runs on each curio tick, clears the library cooldown of any ability whose
 * custom cooldown is not running. Activation enters through handleAbilityActivation, passes a
 * stage filter and ends in the three-argument activateAbility, which implementers override.
 */
package com.ts.somerelics.item.Basic;

import com.ts.somerelics.util.DataManager;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationContext;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationStage;
import it.hurts.sskirillss.relics.api.relics.data.AbilitiesData;
import it.hurts.sskirillss.relics.api.relics.data.AbilityData;
import it.hurts.sskirillss.relics.api.relics.data.AbilityRankModifierData;
import it.hurts.sskirillss.relics.api.relics.data.AbilityStatData;
import it.hurts.sskirillss.relics.api.relics.data.RelicData;
import it.hurts.sskirillss.relics.api.relics.data.SynergyData;
import it.hurts.sskirillss.relics.api.relics.data.SynergyRankModifierData;
import it.hurts.sskirillss.relics.api.relics.data.SynergyStatData;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface ISomeRelic extends IRelicItem {

	// ========================= 冷却系统 =========================//

	/**
	 * DataManager原版能力冷却跟踪
	 */
	default void tickCooldownCheck(Player player, ItemStack stack) {
		// Only the server side acts; on the client, or for an empty stack, no cooldown is changed.
		if (player.level().isClientSide() || stack.isEmpty()) return;

		RelicData data = getRelicData(player, stack);
		if (data == null) return;

		AbilitiesData abilities = data.getAbilitiesData();
		if (abilities == null) return;

		for (Map.Entry<String, AbilityData> entry : abilities.getAbilities().entrySet()) {
			String abilityId = entry.getKey();

			// 如果有自定义冷却，不介入
			if (DataManager.isCustomCooldownActive(stack, abilityId, player.level())) {
				continue;
			}

			// 检测冷却状态
			boolean wasOnCooldown = isAbilityOnCooldown(player, stack, abilityId);
			if (wasOnCooldown) {
				// 设置原版冷却为 0
				setAbilityCooldown(player, stack, abilityId, 0);
			}
		}
	}

	// ========================= AbilityData 方法 =========================//

	/**
	 * 获取圣物能力数据
	 */
	default AbilityData getAbilityData(LivingEntity entity, ItemStack stack, String id) {
		// Each lookup in the chain (stack, relic data, abilities data) can stop it with null, and
		// the helpers below test for that null instead of failing.
		if (stack.isEmpty()) return null;
		RelicData relicData = getRelicData(entity, stack);
		if (relicData == null) return null;
		AbilitiesData abilities = relicData.getAbilitiesData();
		return abilities != null ? abilities.getAbilityData(id) : null;
	}

	default boolean isAbilityActive(LivingEntity entity, ItemStack stack, String id) {
		if (stack.isEmpty()) return false;
		AbilityData data = getAbilityData(entity, stack, id);
		// Mode "disabled" counts as inactive; a null entity skips the canPlayerUse check, so the
		// result then depends only on the data and its mode.
		return data != null && !"disabled".equals(data.getMode()) &&
				(entity == null || data.canPlayerUse(entity));
	}

	default boolean isAbilityUnlocked(LivingEntity entity, ItemStack stack, String id) {
		if (stack.isEmpty()) return false;
		AbilityData data = getAbilityData(entity, stack, id);
		// Same test as isAbilityActive without the mode check, so a disabled ability still counts
		// as unlocked.
		return data != null && (entity == null || data.canPlayerUse(entity));
	}

	default boolean isAbilityUnlocked(ItemStack stack, String id) {
		return isAbilityUnlocked(null, stack, id);
	}

	default boolean isRankModifierEnabled(LivingEntity entity, ItemStack stack, String modId, String abilityId) {
		if (stack.isEmpty()) return false;
		AbilityData data = getAbilityData(entity, stack, abilityId);
		if (data == null) return false;
		AbilityRankModifierData mod = data.getRankModifierData(modId);
		// True only when the modifier exists and is enabled, and, if an entity is given, that
		// entity can use the ability.
		return mod != null && mod.isEnabled() && (entity == null || data.canPlayerUse(entity));
	}

	default double getStatValue(LivingEntity entity, ItemStack stack, String id, String statId) {
		if (stack.isEmpty()) return 0.0;
		AbilityData data = getAbilityData(entity, stack, id);
		if (data == null) return 0.0;
		AbilityStatData stat = data.getStatData(statId);
		// A missing ability or stat yields 0.0, which callers cannot tell apart from a real stat
		// of zero.
		return stat != null ? stat.getValue() : 0.0;
	}

	default double getStatValue(ItemStack stack, String id, String statId) {
		return getStatValue(null, stack, id, statId);
	}

	/**
	 * 使用原版能力冷却
	 */
	default boolean isAbilityOnCooldown(Player player, ItemStack stack, String id) {
		// With a null player every cooldown helper here returns false or 0, or does nothing.
		if (player == null || stack.isEmpty()) return false;
		AbilityData data = getAbilityData(player, stack, id);
		return data != null && data.isActivationOnCooldown();
	}

	default void setAbilityCooldown(Player player, ItemStack stack, String id, int ticks) {
		if (player == null || stack.isEmpty()) return;
		AbilityData data = getAbilityData(player, stack, id);
		if (data != null) {
			// The custom-cooldown target receives the same tick count right after, so the two
			// cooldown stores hold the same value.
			data.setActivationCooldown(ticks);
			// 同步设置自定义冷却目标
			DataManager.setCustomCooldownTarget(player, stack, id, player.level(), ticks);
		}
	}

	/**
	 * 获取剩余冷却时间
	 */
	default int getAbilityCooldown(Player player, ItemStack stack, String id) {
		if (player == null || stack.isEmpty()) return 0;
		AbilityData data = getAbilityData(player, stack, id);
		return data != null ? data.getActivationCooldown() : 0;
	}

	default void addRelicExperience(LivingEntity entity, ItemStack stack, String id, String reason, int amount) {
		if (entity == null || stack.isEmpty()) return;
		RelicData relicData = getRelicData(entity, stack);
		// Experience is added only when the relic has leveling data; a null entity or empty stack
		// adds nothing.
		if (relicData != null && relicData.getLevelingData() != null) {
			relicData.getLevelingData().addExperience(id, reason, amount);
		}
	}

	// ========================= 技能激活 =========================//

	default void handleAbilityActivation(AbilityActivationContext context) {
		String id = context.abilityData().getId();
		Player player = context.player();
		ItemStack stack = context.stack();
		AbilityActivationStage stage = context.stage();

		// 执行技能
		activateAbility(id, player, stack, stage);
	}

	/**
	 * 按阶段分发，仅在 END 阶段执行
	 */
	default void activateAbility(String id, Player player, ItemStack stack, AbilityActivationStage stage) {
		// Only the END stage reaches the ability body; every other stage returns here without
		// effect.
		if (stage != AbilityActivationStage.END) {
			return;
		}
		activateAbility(id, player, stack);
	}

	/**
	 * 执行技能逻辑（子类重写此方法实现技能效果）
	 */
	default void activateAbility(String id, Player player, ItemStack stack) {
		// 默认空实现
	}

	// ========================= 流派 区域 =========================//

	default SynergyData getSynergyData(LivingEntity entity, ItemStack stack, String synergyId) {
		// Follows the same null-at-any-missing-layer chain as getAbilityData, ending in the
		// synergy lookup.
		if (stack.isEmpty()) return null;
		RelicData relicData = getRelicData(entity, stack);
		if (relicData == null) return null;
		AbilitiesData abilities = relicData.getAbilitiesData();
		return abilities != null ? abilities.getSynergyData(synergyId) : null;
	}

	default boolean isSynergyUnlocked(LivingEntity entity, ItemStack stack, String synergyId) {
		SynergyData data = getSynergyData(entity, stack, synergyId);
		return data != null && data.isUnlocked();
	}

	default boolean isSynergyActive(LivingEntity entity, ItemStack stack, String synergyId) {
		SynergyData data = getSynergyData(entity, stack, synergyId);
		// A synergy counts as active only when it is unlocked and its mode is not "disabled".
		return data != null && data.isUnlocked() && !"disabled".equals(data.getMode());
	}

	default boolean isSynergyModEnable(LivingEntity entity, ItemStack stack, String synergyId, String modId) {
		// A rank modifier of an inactive synergy always reads as disabled, whatever its own flag
		// says.
		if (!isSynergyActive(entity, stack, synergyId)) return false;
		SynergyRankModifierData mod = getSynergyModData(entity, stack, synergyId, modId);
		return mod != null && mod.isEnabled();
	}

	default SynergyRankModifierData getSynergyModData(LivingEntity entity, ItemStack stack, String synergyId,
			String modId) {
		SynergyData data = getSynergyData(entity, stack, synergyId);
		return data != null ? data.getRankModifierData(modId) : null;
	}

	default double getSynergyStatValue(LivingEntity entity, ItemStack stack, String synergyId, String statId) {
		SynergyData data = getSynergyData(entity, stack, synergyId);
		// A missing synergy or stat yields 0.0, as with ability stats.
		if (data == null) return 0.0;
		SynergyStatData stat = data.getStatData(statId);
		return stat != null ? stat.getValue() : 0.0;
	}
}
