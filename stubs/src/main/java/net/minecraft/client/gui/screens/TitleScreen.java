// Stand-in for Minecraft's TitleScreen: the panorama, the splash text and the menu buttons (singleplayer enters
// the world the host has already loaded; quit stops the client); only what npcplus calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TitleScreen extends Screen {
    private static final ResourceLocation PANORAMA = ResourceLocation.withDefaultNamespace("textures/gui/title/background/panorama_0.png");
    /**
     * A fixed splash; Minecraft picks one from its splash list.
     */
    private final SplashRenderer splash = new SplashRenderer("Minecraft!");

    public TitleScreen() {
        this(false);
    }

    public TitleScreen(boolean fading) {
        // The fading flag is ignored; Minecraft uses it to fade the title screen in.
        super(Component.translatable("narrator.screen.title"));
    }

    @Override
    protected void init() {
        int x = width / 2 - 100, y = height / 4 + 48;
        addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"), b -> minecraft.setScreen(null))
                .bounds(x, y, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.quit"), b -> minecraft.stop())
                .bounds(x, y + 48, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        splash.render(g, width, font, 0xFF000000);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderPanorama(g, partial);
    }

    protected void renderPanorama(GuiGraphics g, float partial) {
        g.blit(PANORAMA, 0, 0, 0, 0, width, height);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
