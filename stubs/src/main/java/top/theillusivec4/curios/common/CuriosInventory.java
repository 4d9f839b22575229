// Stand-in for Curios' curio inventory: a player's slot types by id (one "curio" type of 8 base slots), kept per player.
package top.theillusivec4.curios.common;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CuriosInventory implements ICuriosItemHandler {

    /**
     * Inventories live only in this map, so nothing is saved with the player or sent to clients,
     * unlike Curios, which stores the inventory on the entity itself.
     */
    private static final Map<Player, CuriosInventory> INVENTORIES = new WeakHashMap<>();

    // Weak, so the map's value does not keep its own key alive.
    private final WeakReference<Player> owner;
    private final Map<String, CurioStacksHandler> curios = new LinkedHashMap<>();

    private CuriosInventory(Player player) {
        owner = new WeakReference<>(player);
        // One fixed slot type of 8 base slots, unlike Curios, whose slot types, counts and holders
        // come from data.
        curios.put("curio", new CurioStacksHandler(this, "curio", 8));
    }

    /** The inventory of a player (made when create is true and none exists yet); null for other entities. */
    public static CuriosInventory of(LivingEntity entity, boolean create) {
        // Only players get an inventory in this stub, so any other living entity gives null here.
        if (!(entity instanceof Player player)) {
            return null;
        }
        synchronized (INVENTORIES) {
            return create ? INVENTORIES.computeIfAbsent(player, CuriosInventory::new) : INVENTORIES.get(player);
        }
    }

    public Player player() {
        return owner.get();
    }

    CurioStacksHandler handler(String identifier) {
        return curios.get(identifier);
    }

    public List<CurioStacksHandler> handlers() {
        return new ArrayList<>(curios.values());
    }

    @Override
    public Map<String, ICurioStacksHandler> getCurios() {
        return Collections.unmodifiableMap(curios);
    }

    @Override
    public IItemHandlerModifiable getEquippedCurios() {
        return new EquippedCurios();
    }

    @Override
    public Optional<SlotResult> findFirstCurio(Item item) {
        return findCurios(item).stream().findFirst();
    }

    @Override
    public List<SlotResult> findCurios(Item item) {
        List<SlotResult> results = new ArrayList<>();
        for (CurioStacksHandler handler : handlers()) {
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStacks().getStackInSlot(i);
                if (!stack.isEmpty() && stack.is(item)) {
                    results.add(new SlotResult(handler.context(i), stack));
                }
            }
        }
        return results;
    }

    @Override
    public boolean equip(String identifier, int index, ItemStack stack) {
        CurioStacksHandler handler = curios.get(identifier);
        if (handler == null || index < 0 || index >= handler.getSlots() || stack.isEmpty()
                || !handler.getStacks().getStackInSlot(index).isEmpty()) {
            return false;
        }
        SlotContext context = handler.context(index);
        if (!CuriosApi.getCurio(stack).map(curio -> curio.canEquip(context)).orElse(true)) {
            return false;
        }
        handler.put(index, stack);
        return true;
    }

    @Override
    public boolean unequip(String identifier, int index) {
        CurioStacksHandler handler = curios.get(identifier);
        if (handler == null || index < 0 || index >= handler.getSlots()) {
            return false;
        }
        ItemStack stack = handler.getStacks().getStackInSlot(index);
        if (stack.isEmpty()) {
            return false;
        }
        SlotContext context = handler.context(index);
        if (!CuriosApi.getCurio(stack).map(curio -> curio.canUnequip(context)).orElse(true)) {
            return false;
        }
        handler.take(index);
        return true;
    }

    /** One tick: hooks for stacks changed since the last tick, then curioTick of every worn stack. */
    void tick() {
        for (CurioStacksHandler handler : handlers()) {
            handler.detectChanges();
        }
        for (CurioStacksHandler handler : handlers()) {
            handler.tickStacks();
        }
    }

    /** Every slot of every slot type, in order, as one item handler. */
    private class EquippedCurios implements IItemHandlerModifiable {

        @Override
        public int getSlots() {
            int slots = 0;
            for (CurioStacksHandler handler : curios.values()) {
                slots += handler.getSlots();
            }
            return slots;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            Slot at = find(slot);
            return at.stacks().getStackInSlot(at.index());
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            Slot at = find(slot);
            // Writes go straight to the stacks without hooks; onEquip and onUnequip for them run
            // only at the next tick's detectChanges.
            at.stacks().setStackInSlot(at.index(), stack);
        }

        private Slot find(int slot) {
            int rest = slot;
            for (CurioStacksHandler handler : curios.values()) {
                if (rest < handler.getSlots()) {
                    return new Slot(handler.getStacks(), rest);
                }
                rest -= handler.getSlots();
            }
            throw new IndexOutOfBoundsException("Slot " + slot + " not in range [0," + getSlots() + ")");
        }
    }

    private record Slot(IDynamicStackHandler stacks, int index) {
    }
}
