// Stand-in for Curios' dynamic stack handler: the stacks of one slot type, grown and shrunk by its slot count.
package top.theillusivec4.curios.common;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class DynamicStackHandler implements IDynamicStackHandler {

    private final List<ItemStack> stacks = new ArrayList<>();

    @Override
    public int getSlots() {
        return stacks.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks.set(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    void grow() {
        stacks.add(ItemStack.EMPTY);
    }

    ItemStack removeLast() {
        return stacks.remove(stacks.size() - 1);
    }
}
