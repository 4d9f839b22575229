// Stand-in for Minecraft's Tool component: how fast the item mines.
package net.minecraft.world.item.component;

public record Tool(float defaultMiningSpeed) {
}
