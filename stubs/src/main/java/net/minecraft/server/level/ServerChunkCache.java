// Stand-in for Minecraft's ServerChunkCache: only its broadcast to watching clients, which no client receives here.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    public void broadcast(Entity entity, Packet<?> packet) {
    }
}
