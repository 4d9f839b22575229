// Stand-in for Minecraft's MobEffect: an effect kind; its game effect is not simulated.
package net.minecraft.world.effect;

public record MobEffect(String name) {
}
