/*
 * Blocks a player from equipping a second copy of any wearable relic in a Curios slot. This
 * applies only once an Unlimit Module is found on the player with its unlimit ability unlocked. In
 * every other case the injection returns without setting a result, so the original canEquip check
 * decides.
 */
package com.ts.somerelics.mixin;

import com.ts.somerelics.item.UnlimitModuleItem;

import it.hurts.sskirillss.relics.items.relics.base.WearableRelicItem;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

@Mixin(value = WearableRelicItem.class, remap = false)
public class UniqueRelicRestrictionMixin {

    @Inject(method = "canEquip", at = @At("HEAD"), cancellable = true)
    private void somerelics$restrictDuplicateRelics(SlotContext slotContext, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {

        // Non-player entities are not affected.
        if (!(slotContext.entity() instanceof Player player)) {
            return;
        }

        ItemStack moduleStack = UnlimitModuleItem.findModule(player);
        if (moduleStack.isEmpty()) {
            return;
        }

        UnlimitModuleItem module = (UnlimitModuleItem) moduleStack.getItem();
        if (!module.isAbilityUnlocked(player, moduleStack, UnlimitModuleItem.unlimit)) {
            return;
        }

        Optional<ICuriosItemHandler> curiosInv = CuriosApi.getCuriosInventory(player);
        // Without a Curios inventory, the original check is left to decide.
        if (curiosInv.isPresent()) {
            IItemHandlerModifiable equipped = curiosInv.get().getEquippedCurios();

            for (int i = 0; i < equipped.getSlots(); i++) {
                ItemStack equippedStack = equipped.getStackInSlot(i);

                // The reference check skips the stack being equipped if it already sits in a slot.
                // Copies are matched by Item alone, regardless of their data.
                if (equippedStack != stack && equippedStack.getItem() == stack.getItem()) {
                    cir.setReturnValue(false);
                    return;
                }
            }
        }
    }
}
