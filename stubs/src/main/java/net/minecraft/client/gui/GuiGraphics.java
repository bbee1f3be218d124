// Stand-in for Minecraft's GuiGraphics: nothing is drawn; the text each call would draw is kept for the host.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> drawnText = new ArrayList<>();

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        drawnText.add(text.getString());
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawnText.add(text.getString());
    }

    public void drawWordWrap(Font font, Component text, int x, int y, int lineWidth, int color) {
        drawnText.add(text.getString());
    }

    public List<String> getDrawnText() {
        return drawnText;
    }
}
