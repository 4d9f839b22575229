// Stand-in for Minecraft's vanilla Packet: sent to a client connection, which the stand-in drops.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
