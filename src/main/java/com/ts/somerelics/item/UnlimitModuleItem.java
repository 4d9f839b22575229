/*
 * Defines a wearable relic whose single passive ability, unlimit, unlocks four effects by rank:
 * extra Curios slots, a cooldown stat, incoming damage reduction and outgoing damage boost. The
 * relic template fixes stat ranges, leveling cost and a synergy that needs both this module and
 * the library's experience disperser worn in Curios. Equipping it takes every other removable
 * relic out of the player's Curios slots and equips it again, so each runs its unequip and equip
 * callbacks anew. Only creative players can remove it, and it is kept on death. Two
 * lowest-priority damage handlers scale damage dealt and taken by the wearer.
 */
package com.ts.somerelics.item;

import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.Basic.SomeRelicWearableItemBase;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.SynergyTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.conditions.AbilityConditionTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.conditions.RelicConditionTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.stats.SynergyStatTemplate;
import it.hurts.sskirillss.relics.init.RelicsItems;
import it.hurts.sskirillss.relics.init.RelicsRelicContainers;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.RelicSlotModifier;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class UnlimitModuleItem extends SomeRelicWearableItemBase {

	// Ability Names
	public static final String unlimit = "unlimit";

	// Synergy Names
	public static final String SYNERGY_DISPERSION = "unlimit_dispersion";

	// Mod Names
	public static final String slot_mod = "slots";
	/**
	 * The same string also names the cooldown stat, so this rank modifier and that stat share one
	 * id.
	 */
	public static final String cooldown_half = "cooldown";
	public static final String damage_reduction = "reduction";
	public static final String damage_boost = "boost";

	// Stat Names
	public static final String extra_slots = "extra_slots";
	public static final String incoming_reduction = "incoming_reduction";// 减少伤害
	public static final String outgoing_boost = "outgoing_boost";// 增加伤害

	// Synergy Stat names
	public static final String STAT_MOD_EXP_BONUS = "mod_exp_bonus";

	public UnlimitModuleItem() {
		super(new Properties().stacksTo(1).rarity(Rarity.EPIC));
	}

	@Override
	public RelicTemplate constructDefaultRelicTemplate() {
		// Rank modifiers open at ranks 2 to 5 of unlimit, whose initial max level is 5: slots,
		// cooldown, reduction, boost in that order. Each stat starts between its two initial
		// bounds and scales additively toward its target; slots display as integers, the others as
		// percentages. The synergy needs this module's unlimit and the disperser's "dispersion"
		// ability, both in Curios, and its experience bonus spans 10% to 50%. Leveling starts at
		// cost 1000 with step 500.
		return RelicTemplate.builder()
				.abilities(AbilitiesTemplate.builder()
						.ability(AbilityTemplate.builder(unlimit)
								.initialMaxLevel(5)
								.passive()
								.rankModifier(2, slot_mod)
								.rankModifier(3, cooldown_half)
								.rankModifier(4, damage_reduction)
								.rankModifier(5, damage_boost)

								// ── 属性 ──
								// 额外饰品栏
								.stat(AbilityStatTemplate.builder(extra_slots)
										.initialValue(1.0, 2.0)
										.targetValue(RelicsScalingModels.ADDITIVE.get(), 10.0)
										.formatValue(v -> (int) MathUtils.round(v, 0))
										.build())
								// 冷却缩减
								.stat(AbilityStatTemplate.builder(cooldown_half)
										.initialValue(0.1, 0.15)
										.targetValue(RelicsScalingModels.ADDITIVE.get(), 0.5)
										.formatValue(v -> MathUtils.round(v * 100.0, 1))
										.build())
								// 减伤
								.stat(AbilityStatTemplate.builder(incoming_reduction)
										.initialValue(0.01, 0.03)
										.targetValue(RelicsScalingModels.ADDITIVE.get(), 0.12)
										.formatValue(v -> MathUtils.round(v * 100.0, 1))
										.build())
								// 伤害加成
								.stat(AbilityStatTemplate.builder(outgoing_boost)
										.initialValue(0.01, 0.03)
										.targetValue(RelicsScalingModels.ADDITIVE.get(), 0.12)
										.formatValue(v -> MathUtils.round(v * 100.0, 1))
										.build())

						.build())

						.synergy(SynergyTemplate.builder(SYNERGY_DISPERSION)
								.rankModifier(3, STAT_MOD_EXP_BONUS) // 分散Ⅲ加成
								.stat(SynergyStatTemplate.builder(STAT_MOD_EXP_BONUS)
										.thresholdValue(0.1, 0.5) // 10% ~ 50%
										.formatValue(v -> MathUtils.round(v * 100.0, 0))
										.build())
								.condition(RelicConditionTemplate.builder(() -> (IRelicItem) ModItems.UNLIMIT_MODULE.get())
										.container(RelicsRelicContainers.CURIOS.get())
										.condition(AbilityConditionTemplate.builder(UnlimitModuleItem.unlimit)
												.build())
										.build())
								.condition(RelicConditionTemplate.builder(() -> (IRelicItem) RelicsItems.EXPERIENCE_DISPERSER.get())
										.container(RelicsRelicContainers.CURIOS.get())
										.condition(AbilityConditionTemplate.builder("dispersion")
												.build())
										.build())
								.build())

						.build())
				.leveling(LevelingTemplate.builder()
						.initialCost(1000)
						.step(500)
						.build())
				.loot(LootTemplate.builder()
						.entry(LootEntries.END_LIKE)
						.build())
				.build();
	}

	// ========================= 动态饰品栏 =========================//

	/**
	 * 根据技能等级返回槽位修改器，使穿戴此圣物的玩家获得额外饰品栏
	 */
	@Override
	public RelicSlotModifier getSlotModifiers(LivingEntity entity, ItemStack stack) {
		// While the slots modifier is not enabled an empty modifier is returned, so no extra slots
		// are granted.
		if (!isRankModifierEnabled(entity, stack, slot_mod, unlimit)) {
			return RelicSlotModifier.builder().build();
		}

		// The stat is rounded to the nearest whole slot, e.g. 2.6 gives 3 and 2.4 gives 2, and
		// that count is added to the "curio" slot type.
		int slots = (int) Math.round(getStatValue(entity, stack, unlimit, extra_slots));

		// 通过 RelicSlotModifier 添加额外饰品栏
		return RelicSlotModifier.builder()
				.modifier("curio", slots)
				.build();
	}

	// ========================= Curios Callbacks =========================//

	@Override
	public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
		super.onEquip(slotContext, prevStack, stack);
		// Runs only on the server and only for players.
		if (slotContext.entity().level().isClientSide()) return;
		if (!(slotContext.entity() instanceof Player player)) return;
		// Equipping over a stack of the same item skips the whole re-equip pass.
		if (prevStack.getItem() == stack.getItem()) return;

		// The first pass only collects targets and changes no slot; the second pass removes each
		// one and equips it again.
		CuriosApi.getCuriosInventory(player).ifPresent(curiosInventory -> {
			List<UnequipTarget> candidates = new ArrayList<>();
			for (Map.Entry<String, ICurioStacksHandler> entry : curiosInventory.getCurios().entrySet()) {
				String identifier = entry.getKey();
				ICurioStacksHandler stacksHandler = entry.getValue();
				IDynamicStackHandler stacks = stacksHandler.getStacks();

				for (int i = 0; i < stacks.getSlots(); i++) {
					ItemStack currentStack = stacks.getStackInSlot(i);
					if (currentStack.isEmpty()) continue;
					// Skips the slot this module was just placed in, and below that the same stack
					// object found anywhere else.
					if (identifier.equals(slotContext.identifier()) && i == slotContext.index()) continue;
					if (currentStack == stack) continue;
					// Only relic items are taken out and put back; other curios stay as they are.
					if (!(currentStack.getItem() instanceof IRelicItem)) continue;

					SlotContext targetSlotContext = new SlotContext(identifier, player, i, false, true);
					boolean canUnequip = CuriosApi.getCurio(currentStack)
							.map(c -> c.canUnequip(targetSlotContext))
							.orElse(true);
					if (canUnequip) {
						candidates.add(new UnequipTarget(identifier, i, currentStack));
					}
				}
			}

			for (UnequipTarget target : candidates) {
				// The handler is looked up again by identifier, and the target is skipped if none
				// is found.
				ICurioStacksHandler stacksHandler = curiosInventory.getCurios().get(target.identifier());
				if (stacksHandler == null) continue;

				SlotContext targetContext = new SlotContext(target.identifier(), player, target.index(), false, true);
				// The copy is taken before onUnequip runs, and this copy is what goes back into
				// the slot or to the player.
				ItemStack relicStack = target.targetStack().copy();

				CuriosApi.getCurio(target.targetStack())
						.ifPresent(c -> c.onUnequip(targetContext, ItemStack.EMPTY));

				// Clearing the slot before canEquip matters for relics built on
				// SomeRelicWearableItemBase, whose canEquip refuses while the same item is still
				// found in a Curios slot.
				stacksHandler.getStacks().setStackInSlot(target.index(), ItemStack.EMPTY);

				boolean canReEquip = CuriosApi.getCurio(relicStack)
						.map(c -> c.canEquip(targetContext))
						.orElse(true);
				if (canReEquip) {
					// The copy goes back into its original slot, then onEquip fires with an empty
					// previous stack.
					stacksHandler.getStacks().setStackInSlot(target.index(), relicStack);
					CuriosApi.getCurio(relicStack)
							.ifPresent(c -> c.onEquip(targetContext, ItemStack.EMPTY));
				} else {
					// A relic that may not go back goes to the main inventory, or is dropped by
					// the player when that is full.
					if (!player.getInventory().add(relicStack)) {
						player.drop(relicStack, true);
					}
				}
			}
		});
	}

	@Override
	public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
		// Only creative players can take the module off, and only on the server side.
		if (slotContext.entity().level().isClientSide()) return false;
		if (!(slotContext.entity() instanceof Player player)) return false;
		return player.isCreative();
	}

	@Override
	public ICurio.DropRule getDropRule(SlotContext slotContext, DamageSource source, int lootingLevel,
			boolean recentlyHit, ItemStack stack) {
		// The module stays in its slot on death.
		return ICurio.DropRule.ALWAYS_KEEP;
	}

	@Override
	public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
		// Equipping by using the item from the hand is refused.
		return false;
	}

	/**
	 * 查找实体身上正在佩戴的无限模块
	 */
	public static ItemStack findModule(LivingEntity entity) {
		return findItem(entity, ModItems.UNLIMIT_MODULE.get());
	}

	// ========================= 事件处理 =========================//

	@EventBusSubscriber
	public static class UnlimitEvents {

		/**
		 * 在玩家造成伤害时增加伤害
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onLivingDamageBoost(LivingDamageEvent.Pre event) {
			if (!(event.getSource().getEntity() instanceof Player player)) return;

			ItemStack stack = findModule(player);
			// Nothing happens unless the attacking player wears the module.
			if (stack.isEmpty()) return;

			UnlimitModuleItem relic = (UnlimitModuleItem) stack.getItem();
			if (!relic.isRankModifierEnabled(player, stack, damage_boost, unlimit)) return;

			// Lowest priority runs after handlers of higher priority, so the boost scales the
			// damage they have already set; e.g. outgoing_boost 0.12 turns 10 into 11.2.
			float boost = (float) relic.getStatValue(player, stack, unlimit, outgoing_boost);
			event.setNewDamage(event.getNewDamage() * (1.0f + boost));
		}

		/**
		 * 玩家受伤时减少伤害
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public static void onLivingIncomingDamageReduction(LivingIncomingDamageEvent event) {
			if (!(event.getEntity() instanceof Player player)) return;

			ItemStack stack = findModule(player);
			if (stack.isEmpty()) return;

			UnlimitModuleItem relic = (UnlimitModuleItem) stack.getItem();
			// The reduction needs the "reduction" rank modifier of unlimit to be enabled.
			if (!relic.isRankModifierEnabled(player, stack, damage_reduction, unlimit)) return;

			// At lowest priority this scales the amount left by earlier handlers; e.g.
			// incoming_reduction 0.12 turns an incoming 10 into 8.8.
			float reduction = (float) relic.getStatValue(player, stack, unlimit, incoming_reduction);
			event.setAmount(event.getAmount() * (1.0f - reduction));
		}
	}

	/**
	 * One slot picked in the first pass of onEquip: the slot type id, the slot index and the stack
	 * found there.
	 */
	private record UnequipTarget(String identifier, int index, ItemStack targetStack) {}
}
