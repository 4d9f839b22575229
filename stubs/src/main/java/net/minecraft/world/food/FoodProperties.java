// Stand-in for Minecraft's FoodProperties: what one food gives.
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
}
