// Stand-in for Curios' ICuriosItemHandler: an entity's curio inventory, its slots by id, and the equip steps.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {

    Map<String, ICurioStacksHandler> getCurios();

    IItemHandlerModifiable getEquippedCurios();

    Optional<SlotResult> findFirstCurio(Item item);

    List<SlotResult> findCurios(Item item);

    boolean equip(String identifier, int index, ItemStack stack);

    boolean unequip(String identifier, int index);
}
