// Stand-in for Curios' ICurio: the curio hooks bound to one stack, and what happens to it on death.
package top.theillusivec4.curios.api.type.capability;

import com.google.common.collect.Multimap;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurio {

    ItemStack getStack();

    /**
     * Abstract here, while Curios' ICurio gives this and the hooks after it default bodies, so
     * implementers must define every one.
     */
    void curioTick(SlotContext slotContext);

    void onEquip(SlotContext slotContext, ItemStack prevStack);

    void onUnequip(SlotContext slotContext, ItemStack newStack);

    boolean canEquip(SlotContext slotContext);

    boolean canUnequip(SlotContext slotContext);

    Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id);

    DropRule getDropRule(SlotContext slotContext, DamageSource source, int lootingLevel, boolean recentlyHit);

    boolean canEquipFromUse(SlotContext slotContext);

    enum DropRule {
        DEFAULT, ALWAYS_DROP, ALWAYS_KEEP, DESTROY
    }
}
