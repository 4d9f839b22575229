package com.ts.somerelics.item.Basic;

import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationContext;
import it.hurts.sskirillss.relics.items.relics.base.RelicItem;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Hand-held relic base with the same tick cooldown handling as SomeRelicWearableItemBase. Nothing
 * is worn, so there is no equip rule.
 */
public abstract class SomeRelicItemBase extends RelicItem implements ISomeRelic {

	public SomeRelicItemBase() {
		super();
	}

	public SomeRelicItemBase(Item.Properties properties) {
		super(properties);
	}

	/**
	 * 在主手或副手中找到指定物品的堆叠
	 */
	public static ItemStack findHandItem(LivingEntity entity, Item item) {
		// The main hand wins over the off hand. A null entity gives an empty stack.
		if (entity == null) return ItemStack.EMPTY;
		if (entity.getMainHandItem().is(item)) return entity.getMainHandItem();
		if (entity.getOffhandItem().is(item)) return entity.getOffhandItem();
		return ItemStack.EMPTY;
	}

	@Override
	public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
		super.inventoryTick(stack, level, entity, slotId, isSelected);
		// 持有中 Tick 冷却管理
		if (entity instanceof Player player) {
			tickCooldownCheck(player, stack);
		}
	}

	// ========================= 技能 =========================//

	@Override
	public void activateAbility(AbilityActivationContext context) {
		handleAbilityActivation(context);
	}

}
