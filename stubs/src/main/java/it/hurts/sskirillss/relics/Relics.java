// Stand-in for Relics' mod class: registers Relics' items on the mod bus when the start constructs it.
package it.hurts.sskirillss.relics;

import it.hurts.sskirillss.relics.init.RelicsItems;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod("relics")
public class Relics {
    public Relics(IEventBus modBus, ModContainer container) {
        RelicsItems.ITEMS.register(modBus);
    }
}
