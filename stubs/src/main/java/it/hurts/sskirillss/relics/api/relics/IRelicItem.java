// Stand-in for Relics' IRelicItem: an item that is a relic: its template, its data on a stack, the slots it adds, its activation hook.
package it.hurts.sskirillss.relics.api.relics;

import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationContext;
import it.hurts.sskirillss.relics.api.relics.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.RelicSlotModifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public interface IRelicItem extends ItemLike {
    RelicTemplate constructDefaultRelicTemplate();

    // Null for an empty stack; see RelicData.of.
    default RelicData getRelicData(LivingEntity entity, ItemStack stack) {
        return RelicData.of(this, entity, stack);
    }

    default RelicSlotModifier getSlotModifiers(LivingEntity entity, ItemStack stack) {
        return RelicSlotModifier.builder().build();
    }

    default void activateAbility(AbilityActivationContext context) {
    }
}
