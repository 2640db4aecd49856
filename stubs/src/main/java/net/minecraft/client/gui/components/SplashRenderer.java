// Stand-in for Minecraft's SplashRenderer: the title screen's splash text, tilted beside the logo (drawn flat
// here); only what npcplus calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public class SplashRenderer {
    private final String splash;

    public SplashRenderer(String splash) {
        this.splash = splash;
    }

    public void render(GuiGraphics g, int screenWidth, Font font, int alpha) {
        g.drawCenteredString(font, splash, screenWidth / 2 + 90, 70, 0xFFFF00 | alpha);
    }
}
