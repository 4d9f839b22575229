// Stand-in for Curios' ICurioStacksHandler: the stacks of one slot type and its slot count.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.resources.ResourceLocation;

public interface ICurioStacksHandler {

    IDynamicStackHandler getStacks();

    int getSlots();

    String getIdentifier();

    void setSlotModifier(ResourceLocation sourceId, int amount);

    void removeSlotModifier(ResourceLocation sourceId);
}
