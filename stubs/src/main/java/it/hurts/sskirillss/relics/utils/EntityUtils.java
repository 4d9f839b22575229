// Stand-in for Relics' EntityUtils: finding the stacks of an item worn in an entity's Curios slots.
package it.hurts.sskirillss.relics.utils;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

import java.util.List;

public class EntityUtils {
    public static ItemStack findEquippedCurio(LivingEntity entity, Item item) {
        if (entity == null) {
            return ItemStack.EMPTY;
        }
        return CuriosApi.getCuriosInventory(entity)
                .flatMap(inv -> inv.findFirstCurio(item))
                .map(SlotResult::stack)
                .orElse(ItemStack.EMPTY);
    }

    public static List<ItemStack> findEquippedCurios(LivingEntity entity, Item item) {
        if (entity == null) {
            return List.of();
        }
        return CuriosApi.getCuriosInventory(entity)
                .map(inv -> inv.findCurios(item).stream().map(SlotResult::stack).toList())
                .orElse(List.of());
    }
}
