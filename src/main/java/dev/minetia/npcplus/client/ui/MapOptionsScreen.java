/*
 * Edits the shared minimap settings from MapClientController over two pages, each with three rows
 * plus a page switch and a back button. A row click changes the settings object in place, saves it
 * and rebuilds the widgets so the labels show the new values. The page index is a field, so it
 * survives rebuilds. Rendering draws the themed panel, the title, the widgets and, when present,
 * the settings error along the bottom.
 */
package dev.minetia.npcplus.client.ui;

import dev.minetia.npcplus.client.map.MapClientController;
import dev.minetia.npcplus.map.MinimapSettings;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Options screen for the minimap and the map markers, split over two pages. */
public final class MapOptionsScreen extends Screen {
    private final Screen parent;
    private int page;

    public MapOptionsScreen(Screen parent) {
        super(Component.literal("Opciones del mapa"));
        this.parent = parent;
    }

    private static String on(boolean value) {
        return value ? "Sí" : "No";
    }

    /**
     * Saves on every single change; rebuildWidgets runs init again, so the labels are rebuilt from
     * the new values.
     */
    private void changed() {
        MapClientController.settings().save();
        rebuildWidgets();
    }

    @Override
    protected void init() {
        MinimapSettings s = MapClientController.settings();
        // The panel is at most 310 wide and centred, with margins of at least 12. top roughly
        // centres the block of rows and keeps it at least 30 from the top.
        int x = Math.max(12, (width - 310) / 2), w = Math.min(310, width - 24);
        int top = Math.max(30, (height - 105) / 2);
        if (page == 0) {
            row(x, top, w, "Minimapa: " + on(s.enabled), () -> { s.enabled = !s.enabled; changed(); });
            row(x, top + 24, w, "Posición: " + s.corner.label, () -> {
                // % 4 wraps back to index 0 after index 3.
                s.corner = MinimapSettings.Corner.values()[(s.corner.ordinal() + 1) % 4];
                changed();
            });
            // sizeIndex cycles from 0 to 3 over four labels; zoomIndex cycles from 0 to 2 over
            // three labels.
            row(x, top + 48, w, "Tamaño: " + (new String[] {
                            "Pequeño", "Mediano", "Grande", "Muy grande"})[s.sizeIndex],
                    () -> { s.sizeIndex = (s.sizeIndex + 1) % 4; changed(); });
        } else {
            row(x, top, w, "Alcance del minimapa: " + (new String[] {
                            "Cercano", "Normal", "Amplio"})[s.zoomIndex],
                    () -> { s.zoomIndex = (s.zoomIndex + 1) % 3; changed(); });
            row(x, top + 24, w, "Marcadores en el mundo: " + on(s.worldMarkers), () -> {
                s.worldMarkers = !s.worldMarkers;
                changed();
            });
            row(x, top + 48, w, "Marcadores en los mapas: " + on(s.mapMarkers), () -> {
                s.mapMarkers = !s.mapMarkers;
                changed();
            });
        }
        // 1 − page toggles between pages 0 and 1.
        addRenderableWidget(Button.builder(Component.literal(page == 0
                        ? "Más opciones →" : "← Minimapa"),
                b -> { page = 1 - page; rebuildWidgets(); }).bounds(x, top + 76, w / 2 - 3, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Volver"), b -> onClose())
                .bounds(x + w / 2 + 3, top + 76, w / 2 - 3, 20).build());
    }

    private void row(int x, int y, int w, String label, Runnable click) {
        // The label is shortened to fit the button width minus 12 pixels of padding.
        addRenderableWidget(Button.builder(Component.literal(StoryTheme.elide(font, label, w - 12)),
                b -> click.run()).bounds(x, y, w, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics g, int x, int y, float partial) {}

    @Override
    public void render(GuiGraphics g, int x, int y, float partial) {
        StoryTheme.background(g, width, height, new StoryUiLayout.Rect(5, 5, width - 10, height - 10));
        g.drawCenteredString(font, "OPCIONES DEL MAPA", width / 2, 13, StoryTheme.GOLD);
        super.render(g, x, y, partial);
        // The error text is drawn only when it is non-empty.
        String error = MapClientController.settings().error();
        if (!error.isEmpty()) {
            g.drawCenteredString(font, StoryTheme.elide(font, error, width - 20),
                    width / 2, height - 11, StoryTheme.MUTED);
        }
    }

    @Override
    public void onClose() {
        // Closing returns to the screen that opened this one.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
