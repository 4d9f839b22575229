// Stand-in for Minecraft's ServerLevel: the server's world; particles are not drawn.
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(long seed) {
        super(false, seed);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        // Returns count, where Minecraft returns how many players the particles were sent to.
        return count;
    }
}
