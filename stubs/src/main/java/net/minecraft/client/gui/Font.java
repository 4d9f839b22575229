// Stand-in for Minecraft's Font: 6 pixels a character; nothing is drawn.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        return text.length() * 6;
    }
}
