// Stand-in for Minecraft's SwordItem: only the tool properties the mod reuses.
package net.minecraft.world.item;

import net.minecraft.world.item.component.Tool;

public final class SwordItem {
    private SwordItem() {}

    public static Tool createToolProperties() {
        return new Tool(1.5f);
    }
}
