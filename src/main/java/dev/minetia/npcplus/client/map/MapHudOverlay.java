/*
 * Draws the HUD layer after the game GUI: markers over the 3D view, then the square minimap. The
 * minimap uses a shared MapAtlasTexture for terrain, then draws server dots, stored markers,
 * compass letters and the player arrow, clipped to its box. Both parts need the controller's
 * archive for the current dimension; world markers show even when the minimap itself is turned
 * off.
 */
package dev.minetia.npcplus.client.map;

import dev.minetia.npcplus.client.ClientMapData;
import dev.minetia.npcplus.map.MapArchive;
import dev.minetia.npcplus.map.MapAttitude;
import dev.minetia.npcplus.map.MapMarker;
import dev.minetia.npcplus.map.MapProjection;
import dev.minetia.npcplus.map.MinimapSettings;
import dev.minetia.npcplus.map.WaypointProjection;
import dev.minetia.npcplus.network.MapSnapshotPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "npcplus", value = Dist.CLIENT)
public final class MapHudOverlay {
    private static final MapAtlasTexture ATLAS = new MapAtlasTexture("campaign_minimap");
    private MapHudOverlay(){}
    /**
     * Releases the atlas texture; the next render builds a fresh one.
     */
    public static void clear() { ATLAS.close(); }
    @SubscribeEvent public static void render(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn while any screen is open or the GUI is hidden.
        if (mc.player == null || mc.level == null || mc.screen != null || mc.options.hideGui) return;
        MinimapSettings settings = MapClientController.settings();
        MapArchive archive = MapClientController.archive(); if (archive == null) return;
        GuiGraphics g = event.getGuiGraphics(); int width = mc.getWindow().getGuiScaledWidth(), height = mc.getWindow().getGuiScaledHeight();
        if (settings.worldMarkers) worldMarkers(g, mc, archive, width, height);
        if (!settings.enabled) return;
        MinimapSettings.Box box = settings.box(width, height);
        MapProjection view = new MapProjection(mc.player.getX(), mc.player.getZ(), settings.scale(), box.x(), box.y(), box.size(), box.size());
        g.fill(box.x() - 3, box.y() - 3, box.x() + box.size() + 3, box.y() + box.size() + 3, 0xed0b111b);
        g.hLine(box.x() - 2, box.x() + box.size() + 2, box.y() - 2, 0xffd6b36c);
        g.hLine(box.x() - 2, box.x() + box.size() + 2, box.y() + box.size() + 2, 0xff6b5733);
        ATLAS.render(g, view, archive);
        // Clips dots and markers near the edge to the minimap box.
        g.enableScissor(view.x(), view.y(), view.x() + view.width(), view.y() + view.height());
        try {
            MapSnapshotPayload data = ClientMapData.snapshot();
            // Server dots show only while the snapshot is for this dimension and ClientMapData
            // reports it fresh.
            if (data != null && data.dimension().equals(mc.level.dimension().location().toString()) && ClientMapData.fresh())
                for (var dot : data.dots())
                    MapGlyphs.cube(g, (int)view.screenX(dot.x()), (int)view.screenY(dot.z()), MapAttitude.color(dot.attitude()));
            if (settings.mapMarkers) for (MapMarker m : archive.markers()) if (m.visible()) MapGlyphs.cube(g, (int)view.screenX(m.x()), (int)view.screenY(m.z()), m.color());
            MapGlyphs.cardinals(g, view);
            MapGlyphs.player(g, view.screenX(mc.player.getX()), view.screenY(mc.player.getZ()), mc.player.getYRot());
        } finally { g.flush(); g.disableScissor(); }
    }
    private static void worldMarkers(GuiGraphics g, Minecraft mc, MapArchive archive, int width, int height) {
        Camera camera = mc.gameRenderer.getMainCamera(); Vec3 pos = camera.getPosition();
        ArrayList<MapMarker> markers = new ArrayList<>(archive.markers()); markers.removeIf(m -> !m.visible());
        // Sorts by horizontal distance so the twelve nearest visible markers are the ones shown.
        markers.sort(Comparator.comparingDouble(m -> Math.hypot(m.x()-pos.x, m.z()-pos.z)));
        int shown = 0; for (MapMarker marker : markers) {
            // Markers within 3 blocks are skipped and do not count toward the limit.
            if (shown >= 12) break; double distance = Math.hypot(marker.x()+.5-pos.x, marker.z()+.5-pos.z); if (distance < 3) continue;
            double targetY = mc.player.getY()+2; LevelChunk chunk = mc.level.getChunkSource().getChunk(marker.x()>>4, marker.z()>>4, ChunkStatus.FULL, false);
            // Aims 3 blocks above the surface when the chunk is loaded and the dimension has no
            // ceiling, otherwise 2 blocks above the player's feet.
            if (chunk != null && !mc.level.dimensionType().hasCeiling()) targetY = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, marker.x()&15, marker.z()&15) + 3;
            var point = WaypointProjection.project(marker.x()+.5-pos.x, targetY-pos.y, marker.z()+.5-pos.z, camera.getYRot(), camera.getXRot(), mc.options.fov().get(), width, height);
            if (point == null) continue; shown++; int x = (int)point.x(), y = (int)point.y();
            // A marker whose point is not inside still gets its square but no label.
            MapGlyphs.cube(g, x, y, marker.color()); if (!point.inside()) continue;
            // Trims characters from the end until the name is at most 110 pixels wide.
            String name = marker.name(); while (mc.font.width(name) > 110 && name.length() > 1) name = name.substring(0, name.length()-1);
            // From 1000 blocks on, distance shows in km with one decimal, so 1534 becomes 1.5 km;
            // below that, whole metres.
            String label = name + " · " + (distance >= 1000 ? String.format(Locale.ROOT, "%.1f km", distance/1000) : (int)distance + " m");
            // Centres the label under the marker but keeps it 4 pixels inside both screen edges.
            int labelX = Math.max(4, Math.min(width - mc.font.width(label) - 4, x - mc.font.width(label)/2));
            g.fill(labelX-2, y+6, labelX+mc.font.width(label)+2, y+18, 0xa908101b); g.drawString(mc.font, label, labelX, y+8, marker.color() | 0xff000000, true);
        }
    }
}
