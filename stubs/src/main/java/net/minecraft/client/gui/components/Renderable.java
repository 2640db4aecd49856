// Stand-in for Minecraft's Renderable: something a screen draws each frame; only what npcplus calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void render(GuiGraphics g, int mouseX, int mouseY, float partial);
}
