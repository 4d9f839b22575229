// Stand-in for Relics' RelicsItems: the items Relics registers under relics: (only the Experience Disperser here).
package it.hurts.sskirillss.relics.init;

import it.hurts.sskirillss.relics.items.relics.charm.ExperienceDisperserItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class RelicsItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("relics");

    public static final DeferredItem<Item> EXPERIENCE_DISPERSER = ITEMS.register("experience_disperser", ExperienceDisperserItem::new);
}
