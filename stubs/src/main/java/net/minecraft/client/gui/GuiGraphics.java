// Stand-in for Minecraft's GuiGraphics: records each string it is asked to draw, at its screen position.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    public final List<DrawnString> drawnStrings = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        double[] at = pose.apply(x, y);
        drawnStrings.add(new DrawnString(text, at[0], at[1], color));
        return x + font.width(text);
    }

    public record DrawnString(String text, double x, double y, int color) {
    }
}
