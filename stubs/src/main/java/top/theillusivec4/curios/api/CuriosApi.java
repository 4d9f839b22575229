// Stand-in for Curios' CuriosApi: the entry point to an entity's curio inventory and a stack's curio hooks.
package top.theillusivec4.curios.api;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.CurioStacksHandler;
import top.theillusivec4.curios.common.CuriosInventory;
import top.theillusivec4.curios.common.ItemCurio;

public final class CuriosApi {

    private CuriosApi() {
    }

    /** The curio inventory of a player, made on first request; other entities have none. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return Optional.ofNullable(CuriosInventory.of(entity, true));
    }

    /** The curio hooks of a stack whose item is an ICurioItem. */
    public static Optional<ICurio> getCurio(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof ICurioItem item)) {
            return Optional.empty();
        }
        return Optional.of(new ItemCurio(item, stack));
    }

    /** The attribute modifiers of every worn curio, for the core's getAttributeValue. */
    public static Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(LivingEntity entity) {
        Multimap<Holder<Attribute>, AttributeModifier> result = LinkedHashMultimap.create();
        CuriosInventory inventory = CuriosInventory.of(entity, false);
        if (inventory == null) {
            return result;
        }
        for (CurioStacksHandler handler : inventory.handlers()) {
            for (int i = 0; i < handler.getSlots(); i++) {
                SlotContext context = handler.context(i);
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("curios", handler.getIdentifier() + "/" + i);
                getCurio(handler.getStacks().getStackInSlot(i))
                        .ifPresent(curio -> result.putAll(curio.getAttributeModifiers(context, id)));
            }
        }
        return result;
    }
}
