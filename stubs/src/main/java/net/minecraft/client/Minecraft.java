// Stand-in for Minecraft's client: in this single-player game the client's player and level are the server's own.
// renderGui() posts RenderGuiEvent.Post with a fresh GuiGraphics and returns it.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Player player;
    public Level level;
    public GameRenderer gameRenderer;
    public final Font font = new Font();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public GuiGraphics renderGui() {
        GuiGraphics graphics = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return graphics;
    }
}
