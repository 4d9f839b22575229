// Stand-in for Minecraft's SoundEvent: a sound's name; nothing is played.
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
