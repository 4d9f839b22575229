// Stand-in for Curios' stack-bound curio: an ICurio that hands each call to the item's ICurioItem with the stack.
package top.theillusivec4.curios.common;

import com.google.common.collect.Multimap;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public record ItemCurio(ICurioItem item, ItemStack stack) implements ICurio {

    @Override
    public ItemStack getStack() {
        return stack;
    }

    @Override
    public void curioTick(SlotContext slotContext) {
        item.curioTick(slotContext, stack);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack) {
        item.onEquip(slotContext, prevStack, stack);
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack) {
        item.onUnequip(slotContext, newStack, stack);
    }

    @Override
    public boolean canEquip(SlotContext slotContext) {
        return item.canEquip(slotContext, stack);
    }

    @Override
    public boolean canUnequip(SlotContext slotContext) {
        return item.canUnequip(slotContext, stack);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id) {
        return item.getAttributeModifiers(slotContext, id, stack);
    }

    @Override
    public DropRule getDropRule(SlotContext slotContext, DamageSource source, int lootingLevel, boolean recentlyHit) {
        return item.getDropRule(slotContext, source, lootingLevel, recentlyHit, stack);
    }

    @Override
    public boolean canEquipFromUse(SlotContext slotContext) {
        return item.canEquipFromUse(slotContext, stack);
    }
}
