// Stand-in for Minecraft's NBT Tag: a value in an entity's persistent data.
package net.minecraft.nbt;

public interface Tag {
}
