// Stand-in for Minecraft's ImageButton: a button drawn as a sprite, with no label.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ImageButton extends Button {
    protected final WidgetSprites sprites;

    public ImageButton(int x, int y, int width, int height, WidgetSprites sprites, Button.OnPress onPress) {
        super(x, y, width, height, Component.empty(), onPress);
        this.sprites = sprites;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Focus alone picks the sprite; Minecraft also checks hover and active.
        g.blit(isFocused() ? sprites.enabledFocused() : sprites.enabled(), x, y, 0, 0, width, height);
    }
}
