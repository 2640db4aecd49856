/*
 * Drives the client side of the campaign map from the client tick. Each tick it handles the
 * open-map key, asks the server for map snapshots at a rate that depends on whether the map or
 * radar is showing, and keeps one MapArchive per world and dimension named by the latest snapshot.
 * It then fills that archive by scanning loaded chunks around the player, nearest first, one block
 * column at a time under a per-tick budget. Static fields carry the scan position between ticks,
 * and logout resets them all.
 */
package dev.minetia.npcplus.client.map;

import dev.minetia.npcplus.client.ClientMapData;
import dev.minetia.npcplus.client.ui.CampaignMapScreen;
import dev.minetia.npcplus.map.MapArchive;
import dev.minetia.npcplus.map.MinimapSettings;
import dev.minetia.npcplus.network.MapRequestPayload;
import dev.minetia.npcplus.network.MapSnapshotPayload;
import dev.minetia.npcplus.network.MapTeleportPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

@EventBusSubscriber(modid = "npcplus", value = Dist.CLIENT)
public final class MapClientController {
    private static MapArchive archive;
    /**
     * Key of the form world/dimension that the current archive belongs to; empty when none is
     * open.
     */
    private static String scope = "";
    private static long ticks;
    /**
     * Index into offsets of the chunk being scanned; column counts 0 to 255 through that chunk's
     * block columns.
     */
    private static int chunkCursor;
    private static int column;
    /**
     * Integer.MIN_VALUE marks no scan origin yet, so the next sample rebuilds offsets.
     */
    private static int originX = Integer.MIN_VALUE;
    private static int originZ;
    private static int radius = 8;
    private static List<int[]> offsets = List.of();
    private static MinimapSettings settings;

    public static MinimapSettings settings() {
        if (settings == null) {
            settings = new MinimapSettings(Minecraft.getInstance().gameDirectory.toPath().resolve("config/npcplus-map.json"));
        }
        return settings;
    }
    /**
     * Returns the archive only while its scope equals the snapshot's world plus the current
     * level's dimension, so callers get null during a dimension change before tick has swapped
     * archives.
     */
    public static MapArchive archive() {
        Minecraft mc = Minecraft.getInstance();
        MapSnapshotPayload data = ClientMapData.snapshot();
        return mc.level != null && data != null && scope.equals(data.world() + "/" + mc.level.dimension().location())
            ? archive
            : null;
    }
    public static boolean canTeleport() {
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener c = mc.getConnection();
        // Requires permission level 2 and a server that has registered the teleport channel.
        return mc.player != null && mc.player.hasPermissions(2) && c != null
            && NetworkRegistry.hasChannel(c, MapTeleportPayload.TYPE.id());
    }
    public static void teleport(int x, int z) {
        Minecraft mc = Minecraft.getInstance();
        if (canTeleport() && mc.level != null) {
            PacketDistributor.sendToServer(new MapTeleportPayload(mc.level.dimension().location().toString(), x, z));
        }
    }
    public static boolean supported() {
        ClientPacketListener c = Minecraft.getInstance().getConnection();
        return c != null && NetworkRegistry.hasChannel(c, MapRequestPayload.TYPE.id());
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        ticks++;
        // Drains every queued press so clicks do not pile up, and opens the map only when no other
        // screen is showing.
        if (MapKeys.OPEN != null) while (MapKeys.OPEN.consumeClick()) if (mc.screen == null) mc.setScreen(new CampaignMapScreen());
        boolean open = mc.screen instanceof CampaignMapScreen;
        boolean radar = open || (settings().enabled && mc.screen == null && !mc.options.hideGui);
        // Requests go out every 10 ticks while the map or radar is visible, every 20 ticks while
        // no snapshot has arrived, and otherwise every 100 ticks.
        if (supported() && (radar ? ticks % 10 == 0 : ClientMapData.snapshot() == null ? ticks % 20 == 0 : ticks % 100 == 0)) {
            PacketDistributor.sendToServer(new MapRequestPayload(radar));
        }
        MapSnapshotPayload snapshot = ClientMapData.snapshot();
        if (snapshot == null || !snapshot.dimension().equals(mc.level.dimension().location().toString())) return;
        String key = snapshot.world() + "/" + snapshot.dimension();
        // On a new world or dimension the old archive is closed and the HUD texture released, and
        // the scan origin is reset so offsets are rebuilt.
        if (!key.equals(scope)) {
            if (archive != null) archive.close();
            MapHudOverlay.clear();
            archive = new MapArchive(mc.gameDirectory.toPath().resolve("npcplus/maps"), snapshot.world(), snapshot.dimension());
            scope = key; originX = Integer.MIN_VALUE;
        }
        // Flushes the archive every 100 ticks, five seconds at 20 ticks per second.
        archive.tick(); if (ticks % 100 == 0) archive.flush();
        if (open || radar || ticks % 10 == 0) sample(mc);
    }

    private static void sample(Minecraft mc) {
        int cx = mc.player.blockPosition().getX() >> 4, cz = mc.player.blockPosition().getZ() >> 4;
        // Scan radius follows render distance clamped to 2..12 chunks; a render distance of 16
        // gives 12, which is a 25x25 grid of 625 chunks.
        int nextRadius = Math.max(2, Math.min(12, mc.options.renderDistance().get()));
        if (originX != cx || originZ != cz || radius != nextRadius) {
            originX = cx; originZ = cz; radius = nextRadius; column = 0; chunkCursor = 0;
            ArrayList<int[]> positions = new ArrayList<>();
            for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++)
                positions.add(new int[]{dx, dz});
            // Sorting by squared distance scans the chunks nearest the player first.
            positions.sort(Comparator.comparingInt(a -> a[0]*a[0] + a[1]*a[1]));
            offsets = positions;
        }
        // Each call scans at most 192 columns and stops after about 0.75 ms, whichever comes
        // first.
        long end = System.nanoTime() + 750_000L; int work = 0;
        while (work++ < 192 && System.nanoTime() < end && !offsets.isEmpty()) {
            int[] d = offsets.get(chunkCursor);
            LevelChunk chunk = mc.level.getChunkSource().getChunk(cx + d[0], cz + d[1], ChunkStatus.FULL, false);
            // Chunks not loaded at FULL status are skipped whole without waiting.
            if (chunk == null) { advance(); continue; }
            // The low four bits of column give local x and the high four give local z; column 37
            // is x 5, z 2 in the chunk.
            int x = ((cx + d[0]) << 4) + (column & 15), z = ((cz + d[1]) << 4) + (column >> 4);
            int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15);
            // In dimensions with a ceiling the scan starts no higher than 110 or 24 blocks above
            // the player, so it looks below the roof.
            if (mc.level.dimensionType().hasCeiling()) y = Math.min(y, Math.min(110, mc.player.blockPosition().getY() + 24));
            int color = 0;
            // Walks down at most 80 blocks to the first non-air block whose map colour is not
            // zero; if none is found nothing is stored for that column.
            for (int depth = 0; depth < 80 && y > mc.level.getMinBuildHeight(); depth++, y--) {
                BlockPos p = new BlockPos(x, y, z);
                BlockState s = chunk.getBlockState(p);
                if (!s.isAir() && s.getMapColor(mc.level, p).col != 0) { color = s.getMapColor(mc.level, p).col; break; }
            }
            if (color != 0) {
                // Brightness steps with height modulo 4, from 0.88 to 0.985; y 65 gives 0.88 + 1 ×
                // 0.035 = 0.915.
                double brightness = .88 + Math.floorMod(y, 4) * .035;
                int red = (int)(((color >> 16) & 255) * brightness), green = (int)(((color >> 8) & 255) * brightness), blue = (int)((color & 255) * brightness);
                archive.set(x, z, 0xff000000 | (red << 16) | (green << 8) | blue);
            }
            if (++column >= 256) advance();
        }
    }
    /**
     * The Math.max guard keeps the modulo from dividing by zero when offsets is empty.
     */
    private static void advance() { column = 0; chunkCursor = (chunkCursor + 1) % Math.max(1, offsets.size()); }
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
        if (archive != null) archive.close(); MapHudOverlay.clear(); archive = null; scope = ""; offsets = List.of();
        originX = Integer.MIN_VALUE; ticks = 0; ClientMapData.clear();
    }
}
