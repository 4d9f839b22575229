// Stand-in for Relics' WearableRelicItem: a relic worn in a Curios slot: counts down its cooldowns and adds its extra slots.
package it.hurts.sskirillss.relics.items.relics.base;

import it.hurts.sskirillss.relics.api.relics.data.AbilityData;
import it.hurts.sskirillss.relics.api.relics.data.RelicData;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

import java.util.Map;

public abstract class WearableRelicItem extends RelicItem implements ICurioItem {
    public WearableRelicItem() {
        super();
    }

    public WearableRelicItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    // Each tick worn: every ability's activation cooldown falls by one, and getSlotModifiers is applied.
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        RelicData data = getRelicData(slotContext.entity(), stack);
        if (data == null) {
            return;
        }
        for (AbilityData ability : data.getAbilitiesData().getAbilities().values()) {
            if (ability.getActivationCooldown() > 0) {
                ability.setActivationCooldown(ability.getActivationCooldown() - 1);
            }
        }
        applySlotModifiers(slotContext.entity(), stack, false);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        applySlotModifiers(slotContext.entity(), stack, false);
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        applySlotModifiers(slotContext.entity(), stack, true);
    }

    // Sets, on every Curios slot type of the wearer, this item's slot modifier (source id: the item's
    // registry id) to the amount getSlotModifiers gives; removes it where the amount is 0 or on removal.
    private void applySlotModifiers(LivingEntity entity, ItemStack stack, boolean remove) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        if (id == null || entity == null) {
            return;
        }
        Map<String, Integer> amounts = remove ? Map.of() : getSlotModifiers(entity, stack).getModifiers();
        CuriosApi.getCuriosInventory(entity).ifPresent(inv -> {
            for (Map.Entry<String, ICurioStacksHandler> slot : inv.getCurios().entrySet()) {
                int amount = amounts.getOrDefault(slot.getKey(), 0);
                if (amount != 0) {
                    slot.getValue().setSlotModifier(id, amount);
                } else {
                    slot.getValue().removeSlotModifier(id);
                }
            }
        });
    }
}
