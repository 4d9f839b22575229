// Stand-in for Curios' stacks handler: one slot type of a player, its base count plus slot modifiers, and what each slot held last tick.
package top.theillusivec4.curios.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CurioStacksHandler implements ICurioStacksHandler {

    private final CuriosInventory inventory;
    private final String identifier;
    private final int baseSlots;
    private final Map<ResourceLocation, Integer> modifiers = new LinkedHashMap<>();
    private final DynamicStackHandler stacks = new DynamicStackHandler();
    private final List<ItemStack> seen = new ArrayList<>();

    CurioStacksHandler(CuriosInventory inventory, String identifier, int baseSlots) {
        this.inventory = inventory;
        this.identifier = identifier;
        this.baseSlots = baseSlots;
        resize();
    }

    @Override
    public IDynamicStackHandler getStacks() {
        return stacks;
    }

    @Override
    public int getSlots() {
        int slots = baseSlots;
        for (int amount : modifiers.values()) {
            slots += amount;
        }
        return Math.max(0, slots);
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setSlotModifier(ResourceLocation sourceId, int amount) {
        if (!Objects.equals(modifiers.put(sourceId, amount), amount)) {
            resize();
        }
    }

    @Override
    public void removeSlotModifier(ResourceLocation sourceId) {
        if (modifiers.remove(sourceId) != null) {
            resize();
        }
    }

    public SlotContext context(int index) {
        return new SlotContext(identifier, inventory.player(), index, false, true);
    }

    /** Puts a stack in an empty slot as a worn one (no questions asked) and calls its onEquip. */
    void put(int index, ItemStack stack) {
        stacks.setStackInSlot(index, stack);
        seen.set(index, stack);
        CuriosApi.getCurio(stack).ifPresent(curio -> curio.onEquip(context(index), ItemStack.EMPTY));
    }

    /** Empties a slot, calls the onUnequip of what it held, and gives that stack back. */
    ItemStack take(int index) {
        ItemStack stack = stacks.getStackInSlot(index);
        stacks.setStackInSlot(index, ItemStack.EMPTY);
        seen.set(index, ItemStack.EMPTY);
        CuriosApi.getCurio(stack).ifPresent(curio -> curio.onUnequip(context(index), ItemStack.EMPTY));
        return stack;
    }

    /** Calls the hooks of stacks put in or taken out by setStackInSlot since the last tick. */
    void detectChanges() {
        for (int i = 0; i < stacks.getSlots(); i++) {
            ItemStack now = stacks.getStackInSlot(i);
            ItemStack was = seen.get(i);
            if (now == was) {
                continue;
            }
            seen.set(i, now);
            if (ItemStack.matches(was, now)) {
                continue;
            }
            SlotContext context = context(i);
            CuriosApi.getCurio(was).ifPresent(curio -> curio.onUnequip(context, now));
            CuriosApi.getCurio(now).ifPresent(curio -> curio.onEquip(context, was));
        }
    }

    /** Ticks every worn stack, reading each slot again since a tick may change the slots. */
    void tickStacks() {
        for (int i = 0; i < stacks.getSlots(); i++) {
            SlotContext context = context(i);
            CuriosApi.getCurio(stacks.getStackInSlot(i)).ifPresent(curio -> curio.curioTick(context));
        }
    }

    /** Matches the stacks to the slot count; stacks of removed slots are unequipped and go to the player. */
    private void resize() {
        while (stacks.getSlots() < getSlots()) {
            stacks.grow();
            seen.add(ItemStack.EMPTY);
        }
        while (stacks.getSlots() > getSlots()) {
            int index = stacks.getSlots() - 1;
            ItemStack stack = stacks.removeLast();
            ItemStack was = seen.remove(index);
            CuriosApi.getCurio(was).ifPresent(curio -> curio.onUnequip(context(index), ItemStack.EMPTY));
            Player player = inventory.player();
            if (!stack.isEmpty() && player != null && !player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
    }
}
