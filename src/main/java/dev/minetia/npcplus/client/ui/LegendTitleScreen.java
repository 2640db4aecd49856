/*
 * A full-screen title screen that initialises the wrapped vanilla title screen only to find its
 * singleplayer or demo button. It then offers three buttons of its own: play, which calls that
 * button's press action; more options, which opens LegendMenuLayout.original(); and exit, which
 * stops the client. Rendering draws the 3D scene, or a flat gradient when the scene is disabled,
 * then LegendMenu's overlay, the widgets and a small label. removed() is forwarded to the wrapped
 * screen, matching the init call made on it.
 */
package dev.minetia.npcplus.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Full-screen replacement for the title screen that reuses the original screen's play button.
 */
public final class LegendTitleScreen extends Screen {
    private final TitleScreen source;

    public LegendTitleScreen(TitleScreen source) {
        super(Component.literal("La leyenda del Legendario — El Hechicero Oscuro"));
        this.source = source;
    }

    @Override
    protected void init() {
        // Builds the source's widgets at this screen's size so the search below can find them.
        source.init(minecraft, width, height);
        AbstractButton play = null;
        for (var child : source.children()) {
            // Matches by translation key rather than by position; the demo key covers demo mode.
            // If neither key is found, no play button is added and the other two buttons keep
            // their positions.
            if (child instanceof AbstractButton b
                    && b.getMessage().getContents() instanceof TranslatableContents t
                    && (t.getKey().equals("menu.singleplayer") || t.getKey().equals("menu.playdemo"))) {
                play = b; break;
            }
        }
        // For an 854x480 screen: w is 247 clamped to 160; x is 59; step is 60 clamped to 40; y is
        // min(235, 480 − 120 − 20) = 235, which stays above the floor of 90.
        int w = Math.max(96, Math.min(160, (int) (width * .29)));
        int x = Math.max(12, (int) (width * .07));
        int step = Math.max(28, Math.min(40, height / 8));
        int y = Math.max(90, Math.min((int) (height * .49), height - step * 3 - 20));
        if (play != null) {
            AbstractButton original = play;
            QuietButton jugar = addRenderableWidget(new QuietButton(x, y, w, "Jugar", original::onPress));
            // Active state and tooltip are copied once, at init.
            jugar.active = original.active; jugar.setTooltip(original.getTooltip());
        }
        addRenderableWidget(new QuietButton(x, y + step, w, "Más opciones",
                () -> minecraft.setScreen(LegendMenuLayout.original())));
        addRenderableWidget(new QuietButton(x, y + step * 2, w, "Salir", minecraft::stop));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        if (LegendMenu.sceneEnabled()) {
            LegendScene.draw(g, width, height, LegendMenu.animated());
        } else {
            g.fillGradient(0, 0, width, height, 0xFF170E1C, 0xFF3B161C);
        }
        LegendMenu.render(g, width, 1F);
        super.render(g, mouseX, mouseY, partial);
        g.pose().pushPose();
        // Bottom-left label drawn at 70% scale.
        g.pose().translate(8, height - 9, 0);
        g.pose().scale(.7F, .7F, 1);
        g.drawString(font, "CustomNPCs Plus · 1.17.2", 0, 0, 0xFFA08B96, false);
        g.pose().popPose();
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape does not close the title screen.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // The custom scene is the background.
    }

    @Override
    public void removed() {
        source.removed();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * A 22-pixel-tall button with no vanilla sprite. Hover or focus shows a translucent panel with
     * a gold bar on the left. The text shrinks to fit width − 18 and grows to at most 1.05, so a
     * 200-pixel label in a 160-pixel button scales to 0.71.
     */
    private static final class QuietButton extends Button {
        QuietButton(int x, int y, int width, String label, Runnable action) {
            super(x, y, width, 22, Component.literal(label), b -> action.run(), DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partial) {
            boolean selected = active && (isHoveredOrFocused());
            int x = getX(), y = getY(), w = getWidth();
            if (selected) {
                g.fill(x, y, x + w, y + getHeight(), 0x70312333);
                g.fill(x, y + 5, x + 2, y + getHeight() - 5, 0xFFEFBF79);
            }
            Font font = Minecraft.getInstance().font;
            int color = !active ? 0xFF70656C : selected ? 0xFFFFD68E : 0xFFBA9DA7;
            int textWidth = font.width(getMessage());
            float scale = Math.min(1.05F, (w - 18) / (float) Math.max(1, textWidth));
            g.pose().pushPose();
            g.pose().translate(x + 12, y + (getHeight() - font.lineHeight * scale) / 2F, 0);
            g.pose().scale(scale, scale, 1);
            g.drawString(font, getMessage(), 0, 0, color, false);
            g.pose().popPose();
        }
    }
}
