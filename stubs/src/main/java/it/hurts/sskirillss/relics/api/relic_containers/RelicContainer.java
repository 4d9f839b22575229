// Stand-in for Relics' RelicContainer: where an entity's relic stacks are looked for (worn curios, or the player's inventory).
package it.hurts.sskirillss.relics.api.relic_containers;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.CuriosApi;

import java.util.ArrayList;
import java.util.List;

public enum RelicContainer {
    // every stack worn in the entity's Curios slots
    CURIOS,
    // the player's main inventory, getInventory().items
    INVENTORY;

    // The non-empty stacks this container holds for the entity (none for a null entity).
    public List<ItemStack> getStacks(LivingEntity entity) {
        List<ItemStack> stacks = new ArrayList<>();
        if (entity == null) {
            return stacks;
        }
        if (this == CURIOS) {
            CuriosApi.getCuriosInventory(entity).ifPresent(inv -> {
                IItemHandlerModifiable all = inv.getEquippedCurios();
                for (int i = 0; i < all.getSlots(); i++) {
                    ItemStack s = all.getStackInSlot(i);
                    if (!s.isEmpty()) {
                        stacks.add(s);
                    }
                }
            });
        } else if (entity instanceof Player player) {
            for (ItemStack s : player.getInventory().items) {
                if (!s.isEmpty()) {
                    stacks.add(s);
                }
            }
        }
        return stacks;
    }
}
