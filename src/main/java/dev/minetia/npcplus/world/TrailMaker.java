package dev.minetia.npcplus.world;

import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;

import java.io.IOException;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Once the village plan is complete, lays a path from the spawn point towards
 * the settlement one section per tick, with a gentle curve and adapted to the terrain.
 *
 * Holds no state of its own: the section to build next is derived from the
 * saved road cursor, so the work resumes where it stopped after a restart.
 */
public final class TrailMaker {
    private TrailMaker() {
    }

    /** Straight distance from spawn to the village centre, minus a 28-block margin. */
    private static int length(VillagePlan p) {
        // Example: spawn 100 blocks from the centre gives 72. The result is at least 1, so a plan
        // whose centre lies on spawn still needs one step to finish.
        return Math.max(1, (int) Math.hypot(p.centerX - p.spawnX, p.centerZ - p.spawnZ) - 28);
    }

    public static boolean finished(VillageSavedData d) {
        return d.roadCursor >= length(d.plan);
    }

    /**
     * Destination point of the route: the centre of the settlement site, or the
     * village centre when there is no settlement yet.
     */
    private static BlockPos destination(MinecraftServer s, VillagePlan p) {
        CampaignState.Site site = CampaignSavedData.get(s).state().settlement();
        return site == null
                ? new BlockPos(p.centerX, 0, p.centerZ)
                : new BlockPos(site.x() + site.width() / 2, 0, site.z() + site.depth() / 2);
    }

    /**
     * This measures to destination(), which can be the settlement rather than the plan centre. It
     * can therefore disagree with finished(VillageSavedData).
     */
    public static boolean finished(MinecraftServer s, VillageSavedData d) {
        BlockPos end = destination(s, d.plan);
        return d.roadCursor >= Math.max(1, (int) Math.hypot(end.getX() - d.plan.spawnX,
                                                             end.getZ() - d.plan.spawnZ) - 28);
    }

    /** True on a plot's footprint (the same one SettlementManager surveys), which the path leaves to its building. */
    private static boolean onPlot(MinecraftServer server, int x, int z) throws IOException {
        CampaignState.Site home = CampaignSavedData.get(server).state().settlement();
        if (home == null) return false;
        for (SettlementGeometry.Plot plot : SettlementGeometry.PLOTS) {
            var template = CampaignStructures.get(server, plot.id());
            if (template.isEmpty()) continue;
            Vec3i size = template.get().getSize();
            int minX = home.x() + home.width() / 2 + plot.x() - size.getX() / 2, minZ = home.z() + home.depth() / 2 + plot.z() - size.getZ() / 2;
            if (x >= minX && x < minX + size.getX() && z >= minZ && z < minZ + size.getZ()) return true;
        }
        return false;
    }

    public static void tick(MinecraftServer server, VillageChunkQueue chunks, VillageSavedData data) throws IOException {
        VillagePlan p = data.plan;
        if (p.stage != VillagePlan.Stage.COMPLETE || finished(server, data)) return;

        BlockPos end = destination(server, p);
        int step = data.roadCursor;
        double dx = end.getX() - p.spawnX;
        double dz = end.getZ() - p.spawnZ;
        double dist = Math.max(1, Math.hypot(dx, dz));

        // Example: a destination 200 blocks away puts the first built step at 124, and finished()
        // stops at 172, so about 48 sections get laid.
        int length = Math.max(8, (int) dist - 76);
        if (step < length) {
            // Only the final stretch towards the destination is built; jump ahead to it.
            data.roadCursor = length;
            data.setDirty();
            return;
        }

        // dx * t equals step times the unit direction, so each step moves about one block along
        // the straight line.
        double t = step / dist;
        // Sideways sway of up to three blocks, one full wave over the whole distance,
        // so the path is not a straight line.
        double curve = Math.sin(t * Math.PI * 2) * 3.0;
        // (-dz, dx) / dist is the unit normal to the route, so curve shifts the point sideways by
        // up to three blocks.
        int x = p.spawnX + (int) Math.round(dx * t - dz / dist * curve);
        int z = p.spawnZ + (int) Math.round(dz * t + dx / dist * curve);
        // On a mostly north-south route the three columns spread along X, otherwise along Z, so
        // the path width is always across the direction of travel.
        boolean acrossX = Math.abs(dz) > Math.abs(dx);

        // Returning without advancing the cursor retries the same section on the next tick. Each
        // unready chunk is requested and then checked again.
        ServerLevel level = server.overworld();
        // Wait until all the terrain around this section is loaded.
        for (int ox = -3; ox <= 3; ox++)
            for (int oz = -3; oz <= 3; oz++)
                if (!chunks.ready(x + ox, z + oz)) return;

        // Skip the section if a player is standing on it.
        for (ServerPlayer player : level.players()) {
            if (Math.abs(player.getX() - x) < 4 && Math.abs(player.getZ() - z) < 4) {
                // The skipped section is never revisited, so the path has a gap there.
                data.roadCursor++;
                data.setDirty();
                return;
            }
        }

        // Three columns wide: find the ground below any vegetation and lay path on dry soil.
        for (int side = -1; side <= 1; side++) {
            int px = x + (acrossX ? side : 0), pz = z + (acrossX ? 0 : side);
            if (onPlot(server, px, pz)) continue;
            LevelChunk chunk = level.getChunkSource().getChunkNow(px >> 4, pz >> 4);
            int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, px & 15, pz & 15);
            int top = y;
            // The scan goes down at most 64 blocks from the surface, passing through foliage and
            // air. It stops at soil, water or forbidden blocks.
            while (y > level.getMinBuildHeight() && top - y < 64) {
                VillagePlan.Cell kind = VillageDirector.classify(level.getBlockState(new BlockPos(px, y, pz)));
                if (kind == VillagePlan.Cell.SOIL
                        || kind == VillagePlan.Cell.WATER
                        || kind == VillagePlan.Cell.FORBIDDEN) break;
                y--;
            }
            BlockPos floor = new BlockPos(px, y, pz);
            VillagePlan.Cell kind = VillageDirector.classify(level.getBlockState(floor));
            if (kind != VillagePlan.Cell.SOIL) continue;
            boolean wet = false;
            // No path is laid within two blocks horizontally and one vertically of any fluid, so
            // banks are not dug open.
            for (int ox = -2; ox <= 2 && !wet; ox++)
                for (int oz = -2; oz <= 2 && !wet; oz++)
                    for (int oy = -1; oy <= 1; oy++)
                        if (!level.getBlockState(floor.offset(ox, oy, oz)).getFluidState().isEmpty()) {
                            wet = true;
                            break;
                        }
            if (wet) continue;
            boolean clear = true;
            // Soil above the floor would mean digging under an overhang, so the column is skipped
            // instead.
            for (int dy = 1; dy <= 3; dy++) {
                VillagePlan.Cell at = VillageDirector.classify(level.getBlockState(floor.above(dy)));
                if (at == VillagePlan.Cell.FORBIDDEN || at == VillagePlan.Cell.SOIL) { clear = false; break; }
            }
            if (!clear) continue;
            for (int dy = 1; dy <= 3; dy++) level.setBlock(floor.above(dy), Blocks.AIR.defaultBlockState(), 50);
            level.setBlock(floor, (kind == VillagePlan.Cell.WATER ? Blocks.OAK_PLANKS : Blocks.DIRT_PATH).defaultBlockState(), 3);
            if (side == 1 && step % 18 == 9 && kind == VillagePlan.Cell.SOIL) {
                // A lantern post on one side every 18 sections.
                level.setBlock(floor.above(), Blocks.COBBLESTONE_WALL.defaultBlockState(), 3);
                level.setBlock(floor.above(2), Blocks.LANTERN.defaultBlockState(), 3);
            }
        }
        // The cursor advances even when all three columns were skipped.
        data.roadCursor++;
        data.setDirty();
    }
}
