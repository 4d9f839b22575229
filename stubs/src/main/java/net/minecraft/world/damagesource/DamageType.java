// Stand-in for Minecraft's DamageType: a kind of damage, registered per level.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
