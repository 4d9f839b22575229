// Stand-in for Minecraft's single-player game: loads the mods, makes a level with one player (the client's own,
// seen by the client through Minecraft.getInstance()) and ticks it.
package net.minecraft.client.server;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLLoader;

public class IntegratedServer {
    private final ServerLevel level;
    private final ServerPlayer player;

    private IntegratedServer(long seed) {
        this.level = new ServerLevel(seed);
        this.player = new ServerPlayer(level, "Player");
        level.addFreshEntity(player);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = level;
        minecraft.player = player;
        minecraft.gameRenderer = new GameRenderer();
    }

    /** Loads the mods (once per run) and starts a new world. */
    public static IntegratedServer start(boolean geckoLibInstalled, long seed) {
        FMLLoader.load(geckoLibInstalled);
        return new IntegratedServer(seed);
    }

    public ServerLevel level() {
        return level;
    }

    public ServerPlayer player() {
        return player;
    }

    public void tick() {
        level.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }
}
