/*
 * Shows a full-screen campaign map: a cached atlas drawn through a MapProjection viewport, with
 * synced entity dots, the spawn point and saved markers on top, plus pan, zoom and right-click
 * marker editing. When follow is on, render rebuilds the projection around the player each frame.
 * Pan, zoom, centering and dimension changes invalidate the atlas so it is redrawn. Markers live
 * in the MapArchive from MapClientController; the nested editor and list screens change it and
 * return here, and removed() closes the atlas and flushes the archive.
 */
package dev.minetia.npcplus.client.ui;

import dev.minetia.npcplus.client.ClientMapData;
import dev.minetia.npcplus.client.map.MapAtlasTexture;
import dev.minetia.npcplus.client.map.MapClientController;
import dev.minetia.npcplus.client.map.MapGlyphs;
import dev.minetia.npcplus.client.map.MapKeys;
import dev.minetia.npcplus.map.MapArchive;
import dev.minetia.npcplus.map.MapAttitude;
import dev.minetia.npcplus.map.MapMarker;
import dev.minetia.npcplus.map.MapProjection;
import dev.minetia.npcplus.network.MapSnapshotPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CampaignMapScreen extends Screen {
    /**
     * Redrawn lazily after invalidate(); closed in removed().
     */
    private final MapAtlasTexture atlas = new MapAtlasTexture("campaign_atlas");
    /**
     * Null only before the first init; init reuses its centre and scale, so resizing keeps the
     * current position and zoom.
     */
    private MapProjection view;
    private boolean dragging;
    /**
     * When true, render recentres the view on the player every frame. Dragging, zooming and
     * centering on a marker clear it; the Centrar button and a dimension change set it again.
     */
    private boolean follow = true;
    /**
     * Last dimension id seen by render. The empty start value means the first frame with a loaded
     * level counts as a change, which re-enables follow and invalidates the atlas.
     */
    private String dimension = "";

    public CampaignMapScreen() {
        super(Component.literal("Mapa de campaña"));
    }

    @Override
    protected void init() {
        // Falls back to the origin when there is no player, so a map opened without a player
        // starts at 0,0.
        double x = minecraft.player == null ? 0 : minecraft.player.getX();
        double z = minecraft.player == null ? 0 : minecraft.player.getZ();
        // The viewport begins at (12,66) and leaves 113 px below for the legend and status lines,
        // never smaller than 20 px per side; for a 400x300 screen that gives 376x187.
        view = new MapProjection(view == null ? x : view.centerX(), view == null ? z : view.centerZ(),
                view == null ? 2 : view.scale(), 12, 66, Math.max(20, width - 24),
                Math.max(20, height - 113));
        atlas.invalidate();
        // The six buttons share the width minus 24 px of margins and 5 gaps of 4 px (44 in all);
        // width 400 gives buttons 59 px wide.
        int gap = 4, w = Math.max(20, (width - 44) / 6), y = 37;
        button(12, y, w, "Centrar", () -> { follow = true; atlas.invalidate(); });
        button(12 + w + gap, y, w, "Marcadores", () -> {
            MapArchive a = MapClientController.archive();
            if (a != null) minecraft.setScreen(new MarkerList(this, a));
        });
        button(12 + 2 * (w + gap), y, w, "Opciones",
                () -> minecraft.setScreen(new MapOptionsScreen(this)));
        // Zooms by a fixed step of 2 around the centre of the viewport rather than the cursor.
        button(12 + 3 * (w + gap), y, w, "+", () -> zoom(2, width / 2.0, view.y() + view.height() / 2.0));
        button(12 + 4 * (w + gap), y, w, "−", () -> zoom(-2, width / 2.0, view.y() + view.height() / 2.0));
        button(12 + 5 * (w + gap), y, w, "Cerrar", this::onClose);
    }
    /**
     * Known vanilla ids get fixed labels; any other id loses everything up to the first ':' and
     * has underscores turned into spaces. An id without ':' is kept whole, since indexOf returns
     * -1.
     */
    private static String dimensionName(String id) {
        return switch (id) {
            case "minecraft:overworld" -> "Superficie";
            case "minecraft:the_nether" -> "Nether";
            case "minecraft:the_end" -> "End";
            default -> id.substring(id.indexOf(':') + 1).replace('_', ' ');
        };
    }

    private void button(int x, int y, int w, String text, Runnable action) {
        // The label is elided to 5 px less than the button width so it fits inside the button.
        addRenderableWidget(Button.builder(Component.literal(StoryTheme.elide(font, text, w - 5)),
                b -> action.run()).bounds(x, y, w, 20).build());
    }
    /**
     * Clears follow so the per-frame recentring in render does not undo the zoom anchor.
     */
    private void zoom(double amount, double x, double y) {
        view = view.zoom(amount, x, y);
        follow = false;
        atlas.invalidate();
    }

    /**
     * Left empty so the default screen background is not drawn; render paints its own StoryTheme
     * background.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partial) {
    }
    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        MapSnapshotPayload data = ClientMapData.snapshot();
        // An empty id stands for no loaded level.
        String dim = minecraft.level == null ? "" : minecraft.level.dimension().location().toString();
        if (!dim.equals(dimension)) {
            dimension = dim;
            follow = true;
            atlas.invalidate();
        }
        // This recentring keeps the scale and viewport rect and does not invalidate the atlas.
        if (follow && minecraft.player != null) {
            view = new MapProjection(minecraft.player.getX(), minecraft.player.getZ(), view.scale(),
                    view.x(), view.y(), view.width(), view.height());
        }
        StoryTheme.background(g, width, height, new StoryUiLayout.Rect(5, 5, width - 10, height - 10));
        g.drawString(font, "MAPA DE CAMPAÑA", 15, 16, StoryTheme.GOLD, false);
        g.drawString(font, StoryTheme.elide(font, dimensionName(dim),
                Math.max(0, width - 200)), 190, 16, StoryTheme.MUTED, false);

        MapArchive archive = MapClientController.archive();
        atlas.render(g, view, archive);
        StoryTheme.border(g, new StoryUiLayout.Rect(view.x() - 1, view.y() - 1,
                view.width() + 2, view.height() + 2), 0xFF586579);
        String hovered = null;
        // Clips dots, markers and glyphs to the viewport. The finally block flushes pending draws
        // and always disables the scissor, so a failure while drawing cannot leave later UI
        // clipped.
        g.enableScissor(view.x(), view.y(), view.x() + view.width(), view.y() + view.height());
        try {
            // Dots are drawn only when the snapshot belongs to the current dimension and
            // ClientMapData still reports it as fresh.
            if (data != null && data.dimension().equals(dim) && ClientMapData.fresh()) {
                for (MapSnapshotPayload.Dot d : data.dots()) {
                    int x = (int) view.screenX(d.x()), y = (int) view.screenY(d.z());
                    MapGlyphs.cube(g, x, y, MapAttitude.color(d.attitude()));
                    // The hit box reaches 5 px each way. Later matches overwrite hovered, so the
                    // last item under the cursor wins and markers take precedence over dots.
                    if (Math.abs(mx - x) < 6 && Math.abs(my - y) < 6) {
                        hovered = d.name() + " · Y=" + (int) d.y();
                    }
                }
            }
            // The spawn point from the snapshot is drawn only in the overworld.
            if (data != null && dim.equals("minecraft:overworld")) {
                marker(g, data.spawnX(), data.spawnZ(), 0xD4DCE8, "Spawn");
            }
            if (archive != null && MapClientController.settings().mapMarkers) {
                for (MapMarker m : archive.markers()) {
                    if (!m.visible()) continue;
                    marker(g, m.x(), m.z(), m.color(), m.name());
                    // The position is truncated here but rounded in marker(), so the hover box can
                    // sit up to a pixel off the drawn glyph.
                    int x = (int) view.screenX(m.x()), y = (int) view.screenY(m.z());
                    if (Math.abs(mx - x) < 7 && Math.abs(my - y) < 7) {
                        hovered = m.name() + " · " + m.x() + ", " + m.z();
                    }
                }
            }
            MapGlyphs.cardinals(g, view);
            if (minecraft.player != null) {
                MapGlyphs.player(g, view.screenX(minecraft.player.getX()),
                        view.screenY(minecraft.player.getZ()), minecraft.player.getYRot());
            }
        } finally {
            g.flush();
            g.disableScissor();
        }
        // The legend sits 39 px above the bottom edge, below the viewport's reserved area.
        int line = height - 39;
        MapGlyphs.cube(g, 17, line + 3, 0x69B9FF);
        g.drawString(font, "Jugadores", 24, line, StoryTheme.TEXT, false);
        MapGlyphs.cube(g, 100, line + 3, 0xF07575);
        g.drawString(font, "Hostiles", 107, line, StoryTheme.TEXT, false);
        MapGlyphs.cube(g, 173, line + 3, 0x80D69A);
        g.drawString(font, "Pacíficos", 180, line, StoryTheme.TEXT, false);

        // With no snapshot yet, the text says whether the server supports map sync; otherwise it
        // shows the campaign phase and percentage.
        String state = data == null ? MapClientController.supported()
                ? "Conectando el mapa…"
                : "El servidor necesita CustomNPCs Plus para sincronizar el mapa"
                : "Campaña: " + data.phase() + " · " + data.percent() + "%";
        g.drawString(font, StoryTheme.elide(font, state, width - 28), 14, height - 25,
                StoryTheme.GOLD, false);
        // World coordinates are floored, so -3.4 shows as -4 and matches the block the cursor is
        // over.
        String hint = view.contains(mx, my)
                ? "X " + (int) Math.floor(view.worldX(mx)) + " · Z " + (int) Math.floor(view.worldZ(my))
                + "   Rueda: zoom · Arrastrar · Clic derecho: marcador"
                : "M/Esc: cerrar · Opciones: minimapa y marcadores";
        // Any archive error replaces the hint line.
        if (archive != null && !archive.error().isEmpty()) hint = archive.error();
        g.drawString(font, StoryTheme.elide(font, hint, width - 28), 14, height - 13,
                StoryTheme.MUTED, false);
        // Widgets are drawn after the map so the buttons stay on top, and the tooltip is drawn
        // last so it covers everything.
        super.render(g, mx, my, partial);
        // Hover checks ignore the scissor, so this check keeps items drawn outside the viewport
        // from showing a tooltip.
        if (hovered != null && view.contains(mx, my)) {
            g.renderTooltip(font, Component.literal(hovered), mx, my);
        }
    }
    private void marker(GuiGraphics g, int wx, int wz, int color, String name) {
        // Names are drawn with a shadow, 6 px right of the glyph, and cut to 130 px.
        int x = (int) Math.round(view.screenX(wx)), y = (int) Math.round(view.screenY(wz));
        MapGlyphs.cube(g, x, y, color);
        g.drawString(font, StoryTheme.elide(font, name, 130), x + 6, y - 4, color, true);
    }

    @Override
    public boolean mouseClicked(double x, double y, int b) {
        // Widgets get the click first, so the top buttons are never treated as map clicks.
        if (super.mouseClicked(x, y, b)) return true;
        if (!view.contains(x, y)) return false;
        MapArchive a = MapClientController.archive();
        // Right-click edits the first visible marker within 8 px. If none is found, the editor
        // creates a new marker at the floored world position of the click.
        if (b == 1 && a != null) {
            MapMarker edit = null;
            for (MapMarker m : a.markers()) {
                if (m.visible() && Math.abs(view.screenX(m.x()) - x) < 8.0
                        && Math.abs(view.screenY(m.z()) - y) < 8.0) {
                    edit = m;
                    break;
                }
            }
            minecraft.setScreen(new MarkerEditor(this, a, edit,
                    (int) Math.floor(view.worldX(x)), (int) Math.floor(view.worldZ(y))));
            return true;
        }
        // Dragging can only start inside the viewport, and it stops follow mode.
        if (b == 0) {
            dragging = true;
            follow = false;
            return true;
        }

        return false;
    }
    @Override
    public boolean mouseDragged(double x, double y, int b, double dx, double dy) {
        // Each drag event moves the view by the mouse delta and forces an atlas redraw.
        if (dragging && b == 0) {
            view = view.move(dx, dy);
            atlas.invalidate();
            return true;
        }

        return super.mouseDragged(x, y, b, dx, dy);
    }
    @Override
    public boolean mouseReleased(double x, double y, int b) {
        // Cleared on the release of any button, so a drag never outlives the mouse press.
        dragging = false;
        return super.mouseReleased(x, y, b);
    }
    @Override
    public boolean mouseScrolled(double x, double y, double dx, double dy) {
        // The wheel delta is passed on directly as the zoom amount, anchored at the cursor.
        if (view.contains(x, y)) {
            zoom(dy, x, y);
            return true;
        }

        return super.mouseScrolled(x, y, dx, dy);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // The map's own key closes it, so the same key both opens and closes the map; the null
        // check covers the key not being registered.
        if (MapKeys.OPEN != null && MapKeys.OPEN.matches(key, scan)) {
            onClose();
            return true;
        }

        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void removed() {
        atlas.close();
        MapArchive a = MapClientController.archive();
        if (a != null) a.flush();
    }
    /**
     * Called by MarkerList; it stops follow so the chosen marker stays centred.
     */
    private void center(MapMarker m) {
        follow = false;
        view = new MapProjection(m.x(), m.z(), view.scale(), view.x(), view.y(), view.width(), view.height());
        atlas.invalidate();
    }

    /**
     * Edits an existing marker when previous is set, and otherwise creates a new one at the
     * clicked position. An edited marker keeps its coordinates; only name, colour and visibility
     * change.
     */
    private static final class MarkerEditor extends Screen {
        private final CampaignMapScreen parent;
        private final MapArchive archive;
        private final MapMarker previous;
        private final int x, z;
        private EditBox name;
        private int color;
        private boolean visible;
        private String error = "";

        MarkerEditor(CampaignMapScreen parent, MapArchive archive, MapMarker previous, int x, int z) {
            super(Component.literal("Marcador"));
            this.parent = parent;
            this.archive = archive;
            this.previous = previous;
            this.x = previous == null ? x : previous.x();
            this.z = previous == null ? z : previous.z();
            // New markers start with the first palette colour and are visible.
            color = previous == null ? 0xE8C477 : previous.color();
            visible = previous == null || previous.visible();
        }

        @Override
        protected void init() {
            // The form is a centred column up to 280 px wide, with at least 12 px of margin.
            int left = Math.max(12, (width - 280) / 2), w = Math.min(280, width - 24);
            int top = Math.max(25, (height - 100) / 2);
            name = new EditBox(font, left, top, w, 20, Component.literal("Nombre"));
            name.setMaxLength(48);
            name.setValue(previous == null ? "Marcador" : previous.name());
            addRenderableWidget(name);
            setInitialFocus(name);
            addRenderableWidget(Button.builder(Component.literal("Color"), b -> {
                // Steps to the colour after the current one and wraps around; a colour outside the
                // palette restarts at index 0. For example, 0xF07575 (index 3) becomes 0xC8A2ED,
                // and that wraps back to 0xE8C477.
                int[] colors = {0xE8C477, 0x69B9FF, 0x80D69A, 0xF07575, 0xC8A2ED};
                int next = 0;
                for (int i = 0; i < colors.length; i++) if (colors[i] == color) next = (i + 1) % colors.length;
                color = colors[next];
            }).bounds(left, top + 24, w / 2 - 3, 20).build());
            addRenderableWidget(Button.builder(Component.literal(visible ? "Visible" : "Oculto"), b -> {
                visible = !visible;
                b.setMessage(Component.literal(visible ? "Visible" : "Oculto"));
            }).bounds(left + w / 2 + 3, top + 24, w / 2 - 3, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Guardar"), b -> save())
                    .bounds(left, top + 48, w / 2 - 3, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Cancelar"), b -> onClose())
                    .bounds(left + w / 2 + 3, top + 48, w / 2 - 3, 20).build());
            // Delete is offered only for an existing marker.
            if (previous != null) {
                addRenderableWidget(Button.builder(Component.literal("Eliminar"), b -> {
                    archive.remove(previous.id()); onClose();
                }).bounds(left, top + 72, w / 2 - 3, 20).build());
            }
            // Teleport appears only when the controller allows it, and closes every screen so the
            // player lands back in the game.
            if (MapClientController.canTeleport()) {
                addRenderableWidget(Button.builder(Component.literal("Teletransportar"), b -> {
                    MapClientController.teleport(x, z);
                    minecraft.setScreen(null);
                }).bounds(left + w / 2 + 3, top + 72, w / 2 - 3, 20).build());
            }
        }
        private void save() {
            // A new marker is saved with a null id. If put rejects the marker, the editor stays
            // open and shows the error line instead.
            if (archive.put(new MapMarker(previous == null ? null : previous.id(), name.getValue(),
                    x, z, color, visible))) onClose();
            else error = "Espera la carga o elimina un marcador (máximo 128).";
        }

        @Override
        public void renderBackground(GuiGraphics g, int x, int y, float p) {
        }
        @Override
        public void render(GuiGraphics g, int mx, int my, float p) {
            StoryTheme.background(g, width, height, new StoryUiLayout.Rect(5, 5, width - 10, height - 10));
            g.drawCenteredString(font, StoryTheme.elide(font, "MARCADOR · X=" + x + " Z=" + z, width - 24),
                    width / 2, 12, color);
            // The error line is drawn after the widgets, at the bottom of the screen.
            super.render(g, mx, my, p);
            g.drawCenteredString(font, StoryTheme.elide(font, error, width - 24), width / 2, height - 12,
                    StoryTheme.MUTED);
        }
        @Override
        public boolean keyPressed(int k, int s, int m) {
            // 257 and 335 are the GLFW codes for Enter and keypad Enter, so either key saves.
            if (k == 257 || k == 335) {
                save();
                return true;
            }

            return super.keyPressed(k, s, m);
        }
        @Override
        public void onClose() {
            minecraft.setScreen(parent);
        }
        @Override
        public boolean isPauseScreen() {
            return false;
        }
    }

    /**
     * A paged list of archive markers; each row centres the map on its marker or opens the editor
     * for it.
     */
    private static final class MarkerList extends Screen {
        private final CampaignMapScreen parent;
        private final MapArchive archive;
        private int page;

        MarkerList(CampaignMapScreen p, MapArchive a) {
            super(Component.literal("Marcadores"));
            parent = p;
            archive = a;
        }

        @Override
        protected void init() {
            int left = Math.max(12, (width - 350) / 2), w = Math.min(350, width - 24);
            List<MapMarker> markers = archive.markers();
            // Rows are 25 px high with 92 px reserved for header and footer; height 300 gives 8
            // rows per page, and 20 markers then give 3 pages.
            int per = Math.max(1, (height - 92) / 25);
            int pages = Math.max(1, (markers.size() + per - 1) / per);
            // Clamping here lets the arrow buttons change page with no bounds check:
            // rebuildWidgets re-runs init, which pulls page 3 of 3 pages back to 2, and -1 back to
            // 0.
            page = Math.max(0, Math.min(pages - 1, page));

            for (int n = 0; n < per && page * per + n < markers.size(); n++) {
                MapMarker m = markers.get(page * per + n);
                int y = 43 + n * 25;
                addRenderableWidget(Button.builder(Component.literal(StoryTheme.elide(font,
                                m.name() + (m.visible() ? "" : " (oculto)") + " · " + m.x() + ", " + m.z(), w - 66)),
                        b -> { parent.center(m); onClose(); }).bounds(left, y, w - 56, 20).build());
                addRenderableWidget(Button.builder(Component.literal("Editar"),
                        b -> minecraft.setScreen(new MarkerEditor(parent, archive, m, m.x(), m.z())))
                        .bounds(left + w - 52, y, 52, 20).build());
            }

            addRenderableWidget(Button.builder(Component.literal("←"), b -> {
                page--;
                rebuildWidgets();
            }).bounds(left, height - 35, 40, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Volver"), b -> onClose())
                    .bounds(left + 46, height - 35, w - 92, 20).build());
            addRenderableWidget(Button.builder(Component.literal("→"), b -> {
                page++;
                rebuildWidgets();
            }).bounds(left + w - 40, height - 35, 40, 20).build());
        }
        @Override
        public void renderBackground(GuiGraphics g, int mx, int my, float p) {
        }
        @Override
        public void render(GuiGraphics g, int mx, int my, float p) {
            StoryTheme.background(g, width, height, new StoryUiLayout.Rect(6, 6, width - 12, height - 12));
            g.drawCenteredString(font, "MARCADORES GUARDADOS", width / 2, 18, StoryTheme.GOLD);
            super.render(g, mx, my, p);
            // The hint for an empty archive appears only when there are no markers at all.
            if (archive.markers().isEmpty()) {
                g.drawCenteredString(font, StoryTheme.elide(font, "Clic derecho en el mapa para crear uno.",
                        width - 24), width / 2, height / 2, StoryTheme.MUTED);
            }
        }
        @Override
        public void onClose() {
            minecraft.setScreen(parent);
        }
        @Override
        public boolean isPauseScreen() {
            return false;
        }
    }
}
