/*
 * Loads the main-menu options once from a JSON file in the game directory, writing the defaults
 * when the file is missing, and offers flags that combine those options with whether the current
 * screen is a replaced title screen. It also draws the menu logo as centred, scaled text over a
 * fading dark band. enabled() is the lazy loader; sceneEnabled and animated reach options only
 * after active() has called it, and compact calls it directly, so the && short-circuits never let
 * them read a null options.
 */
package dev.minetia.npcplus.client.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

/**
 * Gestor visual del menú principal; lee sus opciones de config/npcplus-menu.json
 * y crea el archivo con valores por defecto si no existe.
 */
public final class LegendMenu {
    public static final String TITLE = "La leyenda del Legendario";
    public static final String SUBTITLE = "El Hechicero Oscuro";

    /**
     * Field values here are the defaults written to a new file.
     */
    private static final class Options {
        boolean enabled = true;
        boolean animated = true;
        boolean scene3d = true;
        boolean compactButtons = true;
    }

    /**
     * Null until the first enabled() call; it is set to defaults before the file is read, so a
     * failed read keeps the defaults and is not retried.
     */
    private static Options options;

    private LegendMenu() {}

    public static boolean enabled() {
        if (options == null) {
            options = new Options();
            Path file = Minecraft.getInstance().gameDirectory.toPath().resolve("config/npcplus-menu.json");
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            try {
                if (Files.isRegularFile(file)) {
                    Options loaded = gson.fromJson(Files.readString(file), Options.class);
                    // Gson returns null for an empty file, in which case the defaults stay.
                    if (loaded != null) options = loaded;
                } else {
                    Files.createDirectories(file.getParent());
                    Files.writeString(file, gson.toJson(options));
                }
            } catch (Exception ex) {
                LogUtils.getLogger().warn("[npcplus] No se pudo leer la configuración del menú", ex);
            }
        }
        return options.enabled;
    }

    public static boolean active() {
        Screen screen = Minecraft.getInstance().screen;
        // Active on the replacement screen or on any title screen not marked as original by
        // LegendMenuLayout, so the plain menu reached through original() is left alone.
        return (screen instanceof LegendTitleScreen || screen instanceof TitleScreen t && !LegendMenuLayout.isOriginal(t)) && enabled();
    }

    public static boolean sceneEnabled() { return active() && options.scene3d; }
    public static boolean animated() { return active() && options.animated; }
    /**
     * Unlike the other flags this ignores the current screen, because LegendMenuLayout checks it
     * while deciding whether to open the replacement.
     */
    public static boolean compact() { return enabled() && options.compactButtons; }

    /** Dibuja el logo del menú con la fuente de Minecraft, escalado al ancho de la pantalla. */
    public static void render(GuiGraphics g, int width, float alpha) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int height = mc.getWindow().getGuiScaledHeight();
        // alpha is clamped to 0..1, and below 0.02 nothing is drawn.
        alpha = Math.max(0f, Math.min(1f, alpha));
        if (alpha < 0.02f) return;
        // The logo spans 75% of the width starting 5.5% from the left, and every text line is
        // centred on the middle of that span.
        float left = width * 0.055f, span = width * 0.75f, center = left + span / 2f;
        float top = Math.max(12f, height * 0.065f);
        float topScale = Math.min(1.3f, span / font.width("LA LEYENDA DEL"));
        // The band fades from translucent dark at the top to alpha 0 at 38% of the height.
        g.fillGradient(0, 0, width, (int) (height * 0.38f), color(0x090918, alpha * 0.65f), 0x090918);
        draw(g, "LA LEYENDA DEL", center, top, topScale, color(0xC6A5A6, alpha));

        // The main word is scaled to fill the span, but its height is capped at 16% of the screen.
        float mainScale = Math.min(span / font.width("LEGENDARIO"), height * 0.16f / font.lineHeight);
        float mainTop = top + font.lineHeight * topScale + 6;
        // Three passes: a dark copy offset down-right, a light copy offset up-left, then the gold
        // face on top.
        draw(g, "LEGENDARIO", center + 0.8f, mainTop + 1.3f, mainScale, color(0x32111B, alpha));
        draw(g, "LEGENDARIO", center - 0.4f, mainTop - 0.6f, mainScale, color(0xFFF0BD, alpha));
        draw(g, "LEGENDARIO", center, mainTop, mainScale, color(0xD6A24F, alpha));

        int emblemY = Math.round(top - 8), emblemX = Math.round(center);
        g.hLine(emblemX - 35, emblemX - 8, emblemY, color(0xA87A4C, alpha));
        g.hLine(emblemX + 8, emblemX + 35, emblemY, color(0xA87A4C, alpha));
        // Diamond emblem: each row is 2 * (4 - |row|) + 1 px wide, giving 1, 3, 5, 7, 9, 7, 5, 3,
        // 1, with the upper half light and the lower half dark.
        for (int row = -4; row <= 4; row++) {
            int run = 4 - Math.abs(row);
            g.fill(emblemX - run, emblemY + row, emblemX + run + 1, emblemY + row + 1, color(row < 0 ? 0xFFE3A0 : 0x9F5E39, alpha));
        }
        float subtitleTop = mainTop + font.lineHeight * mainScale + 9;
        float subtitleScale = Math.min(1.05f, span / font.width(SUBTITLE));
        // Each side rule runs from 4 px off centre out to 46% of the span.
        int rule = (int) (span * 0.46f);
        int ruleY = Math.round(subtitleTop - 5), ruleX = Math.round(center);
        g.hLine(ruleX - rule, ruleX - 4, ruleY, color(0x9F7150, alpha * 0.65f));
        g.hLine(ruleX + 4, ruleX + rule, ruleY, color(0x9F7150, alpha * 0.65f));
        g.fill(ruleX - 1, ruleY - 1, ruleX + 2, ruleY + 2, color(0xE5B873, alpha));
        draw(g, SUBTITLE, center, subtitleTop, subtitleScale, color(0xCDB2BE, alpha));
    }

    private static int color(int rgb, float alpha) {
        // Puts the clamped alpha into the top byte; rgb is expected to fit in 24 bits, and alpha
        // 0.5 gives 128 << 24.
        return Math.round(255f * Math.max(0f, Math.min(1f, alpha))) << 24 | rgb;
    }

    private static void draw(GuiGraphics g, String text, float x, float y, float scale, int color) {
        Font font = Minecraft.getInstance().font;
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1);
        // Drawn at minus half the text width in scaled space, so x is the horizontal centre and y
        // the top.
        g.drawString(font, text, -font.width(text) / 2, 0, color, true);
        g.pose().popPose();
    }
}
