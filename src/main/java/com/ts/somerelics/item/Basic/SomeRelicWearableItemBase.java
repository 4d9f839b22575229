/*
 * Abstract Curios-worn relic base that plugs the ISomeRelic defaults into the library's hooks:
 * each curio tick of a player runs the cooldown check, ability activation is forwarded to
 * handleAbilityActivation, and equipping is limited to one stack of the same item per player,
 * decided on the server.
 */
package com.ts.somerelics.item.Basic;

import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationContext;
import it.hurts.sskirillss.relics.items.relics.base.WearableRelicItem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;

public abstract class SomeRelicWearableItemBase extends WearableRelicItem implements ISomeRelic {

	public SomeRelicWearableItemBase() {
		super();
	}

	public SomeRelicWearableItemBase(Item.Properties properties) {
		super(properties);
	}

	/**
	 * 在 Curios 栏位中找到指定物品的第一个堆叠
	 */
	public static ItemStack findItem(LivingEntity entity, Item item) {
		// A null entity, an entity without a Curios inventory, or no matching stack all give
		// ItemStack.EMPTY, so callers test isEmpty rather than null.
		if (entity == null) return ItemStack.EMPTY;
		return CuriosApi.getCuriosInventory(entity)
				.flatMap(inv -> inv.findFirstCurio(item))
				.map(SlotResult::stack)
				.orElse(ItemStack.EMPTY);
	}

	// ========================= Curios 预处理钩子 =========================//

	@Override
	public void curioTick(SlotContext slotContext, ItemStack stack) {
		// The library's own tick runs first, then the cooldown check.
		super.curioTick(slotContext, stack);
		// 装备中 Tick 冷却管理
		if (slotContext.entity() instanceof Player player) {
			tickCooldownCheck(player, stack);
		}
	}

	@Override
	public boolean canEquip(SlotContext slotContext, ItemStack stack) {
		if (!super.canEquip(slotContext, stack)) return false;

		LivingEntity entity = slotContext.entity();
		// The client side always refuses, and so does any entity that is not a player.
		if (entity.level().isClientSide()) return false;
		if (!(entity instanceof Player player)) return false;

		// 同一物品只能装备一个
		return findItem(player, stack.getItem()).isEmpty();
	}

	// ========================= 技能 =========================//

	@Override
	public void activateAbility(AbilityActivationContext context) {
		// Bridges the library's activation callback to the stage filter in ISomeRelic.
		handleAbilityActivation(context);
	}

}
