// Stand-in for Curios' game-bus handlers: worn curios tick after each player tick, drop by their rules on death, and equip from use.
package top.theillusivec4.curios.common;

import java.util.Optional;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;

@EventBusSubscriber(modid = "curios")
public final class CuriosEvents {

    private CuriosEvents() {
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof LivingEntity entity) {
            CuriosInventory inventory = CuriosInventory.of(entity, false);
            if (inventory != null) {
                inventory.tick();
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        CuriosInventory inventory = CuriosInventory.of(entity, false);
        if (inventory == null) {
            return;
        }
        for (CurioStacksHandler handler : inventory.handlers()) {
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStacks().getStackInSlot(i);
                if (stack.isEmpty()) {
                    continue;
                }
                SlotContext context = handler.context(i);
                // Looting is always 0 and recentlyHit always true here, while Curios passes the
                // real looting level and whether the entity was recently hit.
                ICurio.DropRule rule = CuriosApi.getCurio(stack)
                        .map(curio -> curio.getDropRule(context, event.getSource(), 0, true))
                        .orElse(ICurio.DropRule.DEFAULT);
                // DEFAULT is treated like ALWAYS_DROP here, while Curios keeps DEFAULT stacks
                // under the keepInventory rule and destroys those with Curse of Vanishing.
                if (rule == ICurio.DropRule.ALWAYS_KEEP) {
                    continue;
                }
                handler.take(i);
                if (rule != ICurio.DropRule.DESTROY) {
                    event.getDrops().add(new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(), stack));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        Optional<ICurio> curio = CuriosApi.getCurio(stack);
        if (curio.isEmpty()) {
            return;
        }
        CuriosInventory inventory = CuriosInventory.of(player, true);
        // Only the single "curio" slot type is tried, and the first empty slot decides, since a
        // refusal from canEquipFromUse ends the search.
        CurioStacksHandler handler = inventory.handler("curio");
        for (int i = 0; i < handler.getSlots(); i++) {
            if (!handler.getStacks().getStackInSlot(i).isEmpty()) {
                continue;
            }
            if (!curio.get().canEquipFromUse(handler.context(i))) {
                return;
            }
            ItemStack copy = stack.copy();
            copy.setCount(1);
            if (inventory.equip("curio", i, copy)) {
                stack.shrink(1);
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
            return;
        }
    }
}
