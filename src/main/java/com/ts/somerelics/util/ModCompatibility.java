/*
 * Reports whether a mod with the id geckolib appears in the loaded mod list.
 */
package com.ts.somerelics.util;

import net.neoforged.fml.ModList;

public class ModCompatibility {
    public static final String GECKOLIB_MODID = "geckolib";

    public static boolean isGeckoLibLoaded() {
        return ModList.get().isLoaded(GECKOLIB_MODID);
    }
}
