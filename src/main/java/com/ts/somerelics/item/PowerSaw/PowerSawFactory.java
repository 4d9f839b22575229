package com.ts.somerelics.item.PowerSaw;

import com.ts.somerelics.util.ModCompatibility;

import net.minecraft.world.item.Item;

/**
 * Builds the power saw. The id always exists; only with GeckoLib installed is it the relic.
 */
public class PowerSawFactory {
    public static Item create() {
        if (ModCompatibility.isGeckoLibLoaded()) {
            return new PowerSawItem();
        }
        return new Item(new Item.Properties().stacksTo(1));
    }
}
