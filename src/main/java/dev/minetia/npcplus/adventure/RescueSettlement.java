/*
 * Runs a tick-driven builder that, once the prison is built, places ogre camp blueprints near
 * fixed offsets from the campaign origin, lays three-wide dirt-path roads from every plot door and
 * gate to a hub, and then raises a palisade around the whole area. All progress is kept in the
 * world's CampaignState as flags, job indexes and cursors, so each tick does a bounded slice of
 * work and continues from the saved cursors. tick runs exactly one phase per call, in order:
 * construct until every slot is handled or MAX_POSTS ogre plots exist, then roads, then wall,
 * which sets READY. Chunks are pinned through a VillageChunkQueue and released between jobs. The
 * commands report status, start the build and retry skipped slots.
 */
package dev.minetia.npcplus.adventure;

import com.mojang.logging.LogUtils;

import dev.minetia.npcplus.story.CampaignState;
import dev.minetia.npcplus.world.HouseProtection;
import dev.minetia.npcplus.world.VillageChunkQueue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Adds eight independently buildable KaM ogre camp complexes around the prison. */
@EventBusSubscriber(modid = "npcplus")
public final class RescueSettlement {
    /**
     * Upper limit on ogre plots from every source: the outpost, every fifth district and built
     * camps. construct stops starting camps once count reaches it, even if slots remain.
     */
    public static final int MAX_POSTS = 6;

    /**
     * World flag that turns the builder on; activate sets it, and tick, status and
     * replacesDistricts read it.
     */
    private static final String ACTIVE = "rescue_settlement_v2";
    /**
     * Set by wall once every ring column is processed; tick then does no further work until a
     * retry clears it.
     */
    private static final String READY = "rescue_settlement_ready";
    /**
     * Camp slots in processing order: x and z offsets from the origin used as the site search
     * anchor, the blueprint variant index and the direction the camp faces. The list index also
     * forms the slot's state key through key.
     */
    private static final List<Slot> SLOTS = List.of(
        new Slot(-27, 9, 0, Direction.EAST), new Slot(43, 9, 1, Direction.WEST),
        new Slot(-13, -29, 2, Direction.SOUTH), new Slot(29, -29, 3, Direction.SOUTH),
        new Slot(8, 58, 1, Direction.NORTH), new Slot(8, -65, 0, Direction.SOUTH),
        new Slot(-53, 48, 2, Direction.EAST), new Slot(69, 48, 3, Direction.WEST));

    /**
     * Server the chunk queue belongs to; tick compares it with the current server to detect a new
     * instance and rebuild the queue.
     */
    private static MinecraftServer owner;
    private static VillageChunkQueue chunks;

    private record Slot(int x, int z, int variant, Direction facing) {}
    /**
     * Footprint of a placed building: at is the minimum corner, width runs along X and depth along
     * Z. ogre marks plots that count toward MAX_POSTS and serve as guard posts.
     */
    private record Plot(BlockPos at, int width, int depth, Direction facing, boolean ogre) {
        /**
         * One block above the floor at the horizontal middle; for a 34 by 26 plot this is at plus
         * (17, 1, 13).
         */
        BlockPos center() { return at.offset(width / 2, 1, depth / 2); }
        /**
         * Picks the block just outside the facing side, at its midpoint, as the road start; a 34
         * by 26 plot facing NORTH gives at plus (17, 1, -1). WEST and any other facing fall to the
         * default west side.
         */
        BlockPos door() {
            return switch (facing) {
                case NORTH -> at.offset(width / 2, 1, -1);
                case SOUTH -> at.offset(width / 2, 1, depth);
                case EAST -> at.offset(width, 1, depth / 2);
                default -> at.offset(-1, 1, depth / 2);
            };
        }
        /**
         * Half-open test on X and Z only: the edge at at.x + width is already outside.
         */
        boolean contains(int x, int z) {
            return x >= at.getX() && x < at.getX() + width
                && z >= at.getZ() && z < at.getZ() + depth;
        }
    }
    /**
     * Wall rectangle in block coordinates, with both max edges inclusive.
     */
    private record Bounds(int minX, int minZ, int maxX, int maxZ) {
        /**
         * Returns the difference, not the column count, so that perimeter is exactly the number of
         * ring columns: 2 * (w + d) equals 2(w + 1) + 2(d + 1) minus the four corners counted
         * twice. The default bounds give 114 and 131, hence 490 wall columns.
         */
        int width() { return maxX - minX; }
        int depth() { return maxZ - minZ; }
        int perimeter() { return 2 * (width() + depth()); }
    }

    /**
     * Shared prefix for a slot's _built, _skipped and _cursor entries and for its MissionSites
     * key, whose size is read as mission_site_ + key + _width and _depth.
     */
    private static String key(int slot) { return "rescue_camp_" + slot; }

    public static boolean active(MinecraftServer server) {
        return AdventureWorld.state(server).worldFlag(ACTIVE);
    }
    /**
     * && binds tighter than ||, so this is true for automatic worlds that are already active, or
     * not yet released with a prison site chosen.
     */
    public static boolean replacesDistricts(MinecraftServer server) {
        CampaignState state = AdventureWorld.state(server);
        return !AdventureWorld.manual(server)
            && (active(server) || !AdventureWorld.released(server)
            && state.worldFlag("prison_site_selected"));
    }

    /**
     * Collects placed buildings in a fixed order: the prison outpost, then built rescue districts,
     * then built camp slots. roads indexes this list directly, so the order decides which plot
     * each road job starts from.
     */
    private static List<Plot> plots(MinecraftServer server) {
        var out = new ArrayList<Plot>();
        CampaignState state = AdventureWorld.state(server);
        if (state.worldFlag("prison_outpost_built")) {
            // The outpost footprint is a fixed 34 by 26 rectangle offset from the origin, facing
            // NORTH.
            out.add(new Plot(AdventureWorld.origin(server).offset(-8, 0, 13), 34, 26, Direction.NORTH, true));
        }
        for (int i = 0; i < RescueDistricts.BUILDINGS; i++) {
            if (!RescueDistricts.built(server, i)) continue;
            BlockPos at = RescueDistricts.site(server, i);
            if (at == null) continue;
            String prefix = "mission_site_rescue_district_" + i + "_";
            int width = (int) state.worldVariable(prefix + "width");
            int depth = (int) state.worldVariable(prefix + "depth");
            if (width > 0 && depth > 0) {
                // Every fifth district counts as an ogre guard post.
                out.add(new Plot(at, width, depth, Direction.NORTH, i % 5 == 0));
            }
        }
        for (int i = 0; i < SLOTS.size(); i++) {
            if (!state.worldFlag(key(i) + "_built")) continue;
            BlockPos at = MissionSites.selected(server, key(i));
            if (at == null) continue;
            String prefix = "mission_site_" + key(i) + "_";
            // Slot plots take their facing from SLOTS, so the door and road start follow the
            // blueprint orientation.
            out.add(new Plot(at, (int) state.worldVariable(prefix + "width"),
                (int) state.worldVariable(prefix + "depth"), SLOTS.get(i).facing, true));
        }
        return out;
    }

    /**
     * Rebuilds the plot list on every call; this is the gauge compared against MAX_POSTS.
     */
    private static int count(MinecraftServer server) {
        return (int) plots(server).stream().filter(Plot::ogre).count();
    }

    /**
     * Maps a guard slot number to one ogre plot's center, six consecutive slots per post, wrapping
     * with floorMod. Slot 24 gives (24 - 18) / 6 = 1. Slot 12 gives -1, which floorMod turns into
     * the last post. Java division truncates toward zero, so slots 13 to 23 all give 0. Returns
     * null when there is no ogre plot.
     */
    public static BlockPos guardPost(MinecraftServer server, int slot) {
        var posts = plots(server).stream().filter(Plot::ogre).toList();
        if (posts.isEmpty()) return null;
        return posts.get(Math.floorMod((slot - 18) / 6, posts.size())).center();
    }

    private static boolean natural(BlockState state) { return RescueTerrain.ground(state); }

    private static boolean playersNear(ServerLevel level, AABB box) {
        return !level.getEntitiesOfClass(Player.class, box).isEmpty();
    }

    /**
     * Handles one tick of the camp phase for the slot in rescue_settlement_job. Every early return
     * that leaves the job unchanged retries the same slot next tick: waiting for a site, chunk
     * pins, terrain preparation or players, and also a missing blueprint or an obstruction.
     */
    private static void construct(MinecraftServer server) {
        CampaignState state = AdventureWorld.state(server);
        int job = (int) state.worldVariable("rescue_settlement_job");
        // Finishing writes SLOTS.size() into the job, so tick moves on to roads even when the cap
        // ended the phase early.
        if (job >= SLOTS.size() || count(server) >= MAX_POSTS) {
            state.worldVariable("rescue_settlement_job", SLOTS.size());
            chunks.releaseAll();
            return;
        }
        // Slots already built or skipped, for example after a retry rewound the job, are stepped
        // over at one per tick.
        if (state.worldFlag(key(job) + "_built") || state.worldFlag(key(job) + "_skipped")) {
            state.worldVariable("rescue_settlement_job", job + 1);
            return;
        }
        Slot slot = SLOTS.get(job);
        RescueCampTemplates.Blueprint blueprint =
            RescueCampTemplates.get(server, slot.variant, slot.facing);
        // A missing template is retried every tick; the flag only feeds the status warning.
        if (blueprint == null) {
            state.worldFlag("rescue_settlement_missing", true);
            return;
        }
        state.worldFlag("rescue_settlement_missing", false);
        BlockPos anchor = AdventureWorld.origin(server).offset(slot.x, 0, slot.z);
        // MissionSites keeps its own search state under the slot key, so repeated null results
        // continue the same search around the anchor.
        BlockPos at = MissionSites.findCompact(server, key(job), blueprint.width(),
            blueprint.depth(), blueprint.height(), chunks, anchor);
        if (at == null) {
            // Only a search that has run out of candidates marks the slot skipped; otherwise the
            // search goes on next tick.
            if (MissionSites.compactExhausted(server, key(job))) {
                state.worldFlag(key(job) + "_skipped", true);
                state.worldVariable("rescue_settlement_job", job + 1);
                chunks.releaseAll();
            }
            return;
        }
        // Pins a one-block margin on every side of the footprint; construction waits until the
        // whole area is pinned.
        if (!chunks.pinArea(at.getX() - 1, at.getZ() - 1,
            blueprint.width() + 2, blueprint.depth() + 2)) return;
        // Terrain preparation runs only while no part has been placed (cursor 0); once building
        // starts it is not repeated. Construction waits for as long as prepare returns false.
        if (state.worldVariable(key(job) + "_cursor") == 0L
            && !RescueTerrain.prepare(server, key(job), at, blueprint.width(),
                blueprint.depth(), blueprint.height(), chunks)) return;
        // Work pauses while any player is within five blocks of the blueprint volume; the saved
        // cursor lets the build resume where it stopped.
        if (playersNear(server.overworld(),
            new AABB(at).expandTowards(blueprint.width(), blueprint.height(), blueprint.depth()).inflate(5.0))) {
            state.worldFlag("rescue_settlement_players", true);
            return;
        }
        state.worldFlag("rescue_settlement_players", false);

        // Per-tick budget of at most 96 parts and about one millisecond, whichever runs out first;
        // the cursor indexes blueprint.parts() and is saved per slot.
        int cursor = (int) state.worldVariable(key(job) + "_cursor");
        int work = 0;
        long deadline = System.nanoTime() + 1_000_000L;
        ServerLevel level = server.overworld();
        while (cursor < blueprint.parts().size() && work++ < 96 && System.nanoTime() < deadline) {
            var part = blueprint.parts().get(cursor);
            BlockPos pos = at.offset(part.at());
            BlockState old = level.getBlockState(pos);
            BlockState next = part.state();
            // Air parts in the bottom layer are skipped so the existing ground under the camp is
            // not cut away.
            if (part.at().getY() == 0 && next.isAir()) { cursor++; continue; }
            // Parts that already match the world are not rewritten, but bottom-layer ones still
            // get the dirt fill below.
            if (!old.equals(next)) {
                if (!old.getFluidState().isEmpty() || level.getBlockEntity(pos) != null
                    || HouseProtection.contains(level, pos)
                    || (!old.isAir() && !old.canBeReplaced()
                    && (part.at().getY() != 0 || !natural(old)))) {
                    // Only natural ground on the bottom layer may be replaced; water, block
                    // entities, protected houses and other solid blocks stop the build.
                    state.worldFlag("rescue_settlement_obstructed", true);
                    // Saving the cursor and returning makes the same part be checked again next
                    // tick, so the build stays blocked until the obstacle is gone.
                    state.worldVariable(key(job) + "_cursor", cursor);
                    return;
                }
                level.setBlock(pos, next, 50);
                // Block entity data from the blueprint is loaded only after the block exists, then
                // marked changed so it is saved.
                if (part.data() != null) {
                    var entity = level.getBlockEntity(pos);
                    if (entity != null) {
                        entity.loadWithComponents(part.data(), level.registryAccess());
                        entity.setChanged();
                    }
                }
            }
            // Fill the air below the bottom layer with dirt so the camp does not float.
            if (part.at().getY() == 0 && !next.isAir()) {
                // At most eight blocks are filled per column; the loop stops at the first fluid,
                // solid non-replaceable block or protected position.
                for (int down = 1; down <= 8; down++) {
                    BlockPos below = pos.below(down);
                    BlockState ground = level.getBlockState(below);
                    if (!ground.getFluidState().isEmpty() || (!ground.isAir()
                        && !ground.canBeReplaced()) || HouseProtection.contains(level, below)) break;
                    level.setBlock(below, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
            cursor++;
        }
        // Reaching this point means no part hit an obstacle this tick, so the obstruction warning
        // is cleared.
        state.worldFlag("rescue_settlement_obstructed", false);
        state.worldVariable(key(job) + "_cursor", cursor);
        // Completion marks the slot built, moves to the next slot and drops all pinned chunks.
        if (cursor >= blueprint.parts().size()) {
            state.worldFlag(key(job) + "_built", true);
            state.worldVariable("rescue_settlement_job", job + 1);
            chunks.releaseAll();
        }
    }

    /**
     * Returns the wall rectangle, computed once and cached in world variables until a retry clears
     * rescue_settlement_bounds. The default spans origin -49 to +65 on X and -51 to +80 on Z,
     * widened to keep eight blocks around each plot: a plot at origin.x + 70 with width 20 pushes
     * maxX to origin.x + 98.
     */
    private static Bounds bounds(MinecraftServer server) {
        CampaignState state = AdventureWorld.state(server);
        if (state.worldFlag("rescue_settlement_bounds")) {
            return new Bounds((int) state.worldVariable("rescue_wall_minx"),
                (int) state.worldVariable("rescue_wall_minz"),
                (int) state.worldVariable("rescue_wall_maxx"),
                (int) state.worldVariable("rescue_wall_maxz"));
        }
        BlockPos origin = AdventureWorld.origin(server);
        int x0 = origin.getX() - 49, z0 = origin.getZ() - 51;
        int x1 = origin.getX() + 65, z1 = origin.getZ() + 80;
        for (Plot plot : plots(server)) {
            x0 = Math.min(x0, plot.at.getX() - 8);
            z0 = Math.min(z0, plot.at.getZ() - 8);
            x1 = Math.max(x1, plot.at.getX() + plot.width + 8);
            z1 = Math.max(z1, plot.at.getZ() + plot.depth + 8);
        }
        state.worldVariable("rescue_wall_minx", x0);
        state.worldVariable("rescue_wall_minz", z0);
        state.worldVariable("rescue_wall_maxx", x1);
        state.worldVariable("rescue_wall_maxz", z1);
        state.worldFlag("rescue_settlement_bounds", true);
        return new Bounds(x0, z0, x1, z1);
    }

    /**
     * The front gate X follows origin.x + 8, clamped to stay at least eight blocks from either
     * corner; the back gate sits at minX + 5 without clamping. Both values set road starts and
     * wall openings.
     */
    private static int gateX(MinecraftServer server, Bounds bounds, boolean back) {
        return back ? bounds.minX + 5
            : Math.max(bounds.minX + 8, Math.min(bounds.maxX - 8,
                AdventureWorld.origin(server).getX() + 8));
    }
    /**
     * Z of the two side gates: origin.z - 12, the hub's row, clamped eight blocks inside the
     * corners.
     */
    private static int gateZ(MinecraftServer server, Bounds bounds) {
        return Math.max(bounds.minZ + 8, Math.min(bounds.maxZ - 8,
            AdventureWorld.origin(server).getZ() - 12));
    }

    /**
     * Builds the polyline for one road job. Indexes below the plot count start at that plot's
     * door, the next four at the front, back, west and east gates, and the last at origin + (8,
     * -2). Each route ends at the hub, origin + (8, -12), through axis-aligned legs only, which
     * roads relies on when stepping along them; Y values are ignored because roads reads the
     * heightmap.
     */
    private static List<BlockPos> road(MinecraftServer server, int index, Bounds bounds) {
        var all = plots(server);
        BlockPos origin = AdventureWorld.origin(server);
        BlockPos from = index < all.size() ? all.get(index).door() : switch (index - all.size()) {
            case 0 -> new BlockPos(gateX(server, bounds, false), 0, bounds.minZ);
            case 1 -> new BlockPos(gateX(server, bounds, true), 0, bounds.maxZ);
            case 2 -> new BlockPos(bounds.minX, 0, gateZ(server, bounds));
            case 3 -> new BlockPos(bounds.maxX, 0, gateZ(server, bounds));
            default -> origin.offset(8, 0, -2);
        };
        BlockPos hub = origin.offset(8, 0, -12);
        var points = new ArrayList<BlockPos>(List.of(from));
        if (from.getZ() > origin.getZ() + 11 && from.getX() >= origin.getX() - 10
            && from.getX() <= origin.getX() + 26) {
            // Starts south of the origin detour through a lane to the west,
            // then reconnect to the hub.
            points.add(new BlockPos(origin.getX() - 11, 0, from.getZ()));
            points.add(new BlockPos(origin.getX() - 11, 0, hub.getZ()));
        } else {
            // Otherwise one leg along Z to the hub's row, then one leg along X into the hub.
            points.add(new BlockPos(from.getX(), 0, hub.getZ()));
        }
        points.add(hub);
        return points;
    }

    /**
     * Tests X and Z only, against the fixed block origin.x to +16 and origin.z - 1 to +10
     * (inclusive) plus every plot footprint. Roads skip these cells and the wall treats them as
     * unsafe.
     */
    private static boolean inBuilding(MinecraftServer server, int x, int z) {
        BlockPos origin = AdventureWorld.origin(server);
        if (x >= origin.getX() && x <= origin.getX() + 16
            && z >= origin.getZ() - 1 && z <= origin.getZ() + 10) return true;
        for (Plot plot : plots(server)) {
            if (plot.contains(x, z)) return true;
        }
        return false;
    }

    /** Connects the generated buildings and the gates to the square, one column per tick. */
    private static void roads(MinecraftServer server) {
        CampaignState state = AdventureWorld.state(server);
        int job = (int) state.worldVariable("rescue_settlement_road_job");
        var all = plots(server);
        // There is one route per plot plus five more; the plot list is re-read every tick.
        if (job >= all.size() + 5) {
            state.worldFlag("rescue_settlement_roads", true);
            chunks.releaseAll();
            return;
        }
        Bounds bounds = bounds(server);
        List<BlockPos> points = road(server, job, bounds);
        int cursor = (int) state.worldVariable("rescue_settlement_road_cursor");
        BlockPos column = null;
        boolean crossX = true;
        // Maps the flat road cursor onto the polyline. Each leg holds length + 1 columns, both
        // ends included. With legs of length 3 and 5, cursor 4 lands on the first column of leg
        // two, and cursor 10 falls past the end, leaving column null.
        for (int i = 1, walk = cursor; i < points.size(); i++) {
            BlockPos start = points.get(i - 1), end = points.get(i);
            int length = Math.abs(start.getX() - end.getX()) + Math.abs(start.getZ() - end.getZ());
            if (walk <= length) {
                // A leg that changes Z widens the road across X, and the other way round, giving a
                // three-block-wide path.
                crossX = start.getZ() != end.getZ();
                column = new BlockPos(start.getX() + Integer.signum(end.getX() - start.getX()) * walk, 0,
                    start.getZ() + Integer.signum(end.getZ() - start.getZ()) * walk);
                break;
            }
            walk -= length + 1;
        }
        // A null column means the route is finished: move to the next route and restart the
        // cursor.
        if (column == null) {
            state.worldVariable("rescue_settlement_road_job", job + 1);
            state.worldVariable("rescue_settlement_road_cursor", 0L);
            chunks.releaseAll();
            return;
        }
        // The 7 by 7 pin covers the three cells plus the 5 by 5 fluid check around each of them.
        if (!chunks.pinArea(column.getX() - 3, column.getZ() - 3, 7, 7)) return;

        ServerLevel level = server.overworld();
        for (int side = -1; side <= 1; side++) {
            int x = column.getX() + (crossX ? side : 0);
            int z = column.getZ() + (crossX ? 0 : side);
            // Each of the three cells is judged on its own; a rejected cell stays untouched and
            // the cursor still advances, so it is not retried.
            if (inBuilding(server, x, z)) continue;
            BlockPos floor = new BlockPos(x, level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
            // Only a dirt-tagged top block becomes path; a player within three blocks also makes
            // the cell be skipped.
            if (!level.getBlockState(floor).is(BlockTags.DIRT)
                || HouseProtection.contains(level, floor)
                || level.getBlockEntity(floor) != null
                || playersNear(level, new AABB(floor).inflate(3.0))) continue;
            // Any fluid in the 5 by 5 area, from one block below to one above the floor, rejects
            // the cell.
            boolean safe = true;
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++)
                for (int y = -1; y <= 1; y++)
                    if (!level.getFluidState(floor.offset(dx, y, dz)).isEmpty()) safe = false;
            // The three blocks above must be air or replaceable and unprotected, so clearing them
            // removes only such blocks.
            for (int y = 1; y <= 3; y++) {
                BlockPos at = floor.above(y);
                BlockState block = level.getBlockState(at);
                if ((!block.isAir() && !block.canBeReplaced())
                    || level.getBlockEntity(at) != null || HouseProtection.contains(level, at)) {
                    safe = false;
                }
            }
            if (!safe) continue;
            // Headroom is cleared with client updates only, before the path block is set with full
            // updates.
            for (int y = 1; y <= 3; y++) {
                level.setBlock(floor.above(y), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(),
                    Block.UPDATE_CLIENTS);
            }
            level.setBlock(floor, net.minecraft.world.level.block.Blocks.DIRT_PATH.defaultBlockState(),
                Block.UPDATE_ALL);
        }
        // Advances one column per tick, no matter how many of its cells changed.
        state.worldVariable("rescue_settlement_road_cursor", cursor + 1);
    }

    /**
     * Walks the ring in a fixed order: north edge eastward from minX, east edge southward from
     * minZ, south edge westward from maxX, west edge northward from maxZ. With width 114 and depth
     * 131, cursor 114 is (maxX, minZ), cursor 245 is (maxX, maxZ) and cursor 489 is (minX, minZ +
     * 1).
     */
    private static BlockPos wallColumn(Bounds bounds, int cursor) {
        int width = bounds.width(), depth = bounds.depth();
        if (cursor < width) return new BlockPos(bounds.minX + cursor, 0, bounds.minZ);
        cursor -= width;
        if (cursor < depth) return new BlockPos(bounds.maxX, 0, bounds.minZ + cursor);
        cursor -= depth;
        if (cursor < width) return new BlockPos(bounds.maxX - cursor, 0, bounds.maxZ);
        return new BlockPos(bounds.minX, 0, bounds.maxZ - (cursor - width));
    }

    /** Builds the exterior palisade one column per tick, leaving openings for the gates. */
    private static void wall(MinecraftServer server) {
        CampaignState state = AdventureWorld.state(server);
        Bounds bounds = bounds(server);
        int cursor = (int) state.worldVariable("rescue_settlement_wall_cursor");
        // Once every ring column is processed, READY stops all settlement work in tick.
        if (cursor >= bounds.perimeter()) {
            state.worldFlag(READY, true);
            chunks.releaseAll();
            return;
        }
        BlockPos column = wallColumn(bounds, cursor);
        if (!chunks.pinArea(column.getX() - 2, column.getZ() - 2, 5, 5)) return;
        ServerLevel level = server.overworld();
        // Columns on the north and south edges measure the distance to the front or back gate X,
        // and those on the east and west edges to the side gate Z, so each edge gets one opening.
        boolean front = column.getZ() == bounds.minZ, back = column.getZ() == bounds.maxZ;
        int offset = front || back
            ? Math.abs(column.getX() - gateX(server, bounds, back))
            : Math.abs(column.getZ() - gateZ(server, bounds));
        // Columns within three blocks of a gate stay open, making a seven-wide gap; the columns at
        // distance four become nine-tall flanking posts.
        if (offset <= 3) { state.worldVariable("rescue_settlement_wall_cursor", cursor + 1); return; }
        BlockPos floor = new BlockPos(column.getX(), level.getHeight(
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ()) - 1, column.getZ());
        // Every fifth ring column is an eight-tall dark oak post; the rest are six tall, with
        // planks up to height four and fence above.
        boolean post = cursor % 5 == 0 || offset == 4;
        int height = offset == 4 ? 9 : (post ? 8 : 6);
        // The base must be natural ground outside buildings and inside the world border, with the
        // top still below the build limit.
        boolean safe = natural(level.getBlockState(floor)) && level.getBlockEntity(floor) == null
            && !inBuilding(server, floor.getX(), floor.getZ())
            && level.getWorldBorder().isWithinBounds(floor)
            && floor.getY() + height < level.getMaxBuildHeight();
        // Unlike a failed safety check, nearby players hold the cursor, so the same column is
        // tried again.
        if (playersNear(level, new AABB(floor).expandTowards(1.0, height, 1.0).inflate(4.0))) {
            state.worldFlag("rescue_settlement_players", true);
            return;
        }
        state.worldFlag("rescue_settlement_players", false);
        // Every position from the floor up must be free of protection, fluid and block entities,
        // and every one above the floor must be air or replaceable.
        for (int dy = 0; dy <= height; dy++) {
            BlockPos at = floor.above(dy);
            BlockState old = level.getBlockState(at);
            if (HouseProtection.contains(level, at) || !old.getFluidState().isEmpty()
                || level.getBlockEntity(at) != null
                || (dy > 0 && !old.isAir() && !old.canBeReplaced())) safe = false;
        }
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (!level.getFluidState(floor.offset(dx, 0, dz)).isEmpty()
                || !level.getFluidState(floor.offset(dx, 1, dz)).isEmpty()) safe = false;
        }
        if (safe) {
            for (int y = 1; y <= height; y++) {
                BlockState block = (post ? Blocks.DARK_OAK_LOG.defaultBlockState()
                    : (y <= 4 ? Blocks.SPRUCE_PLANKS.defaultBlockState() : Blocks.OAK_FENCE.defaultBlockState()));
                // Fence connections are set by hand along the wall's direction: east-west on the
                // north and south edges, north-south on the others.
                if (!post && y > 4) {
                    boolean horizontal = column.getZ() == bounds.minZ || column.getZ() == bounds.maxZ;
                    block = block.setValue(FenceBlock.EAST, horizontal)
                        .setValue(FenceBlock.WEST, horizontal)
                        .setValue(FenceBlock.NORTH, !horizontal).setValue(FenceBlock.SOUTH, !horizontal);
                }
                level.setBlock(floor.above(y), block, 50);
            }
        } else {
            state.worldVariable("rescue_settlement_wall_gaps",
                state.worldVariable("rescue_settlement_wall_gaps") + 1);
        }
        state.worldVariable("rescue_settlement_wall_cursor", cursor + 1);
    }

    /**
     * Builds the Spanish report for the commands: whether the builder is active, the phase in the
     * same order tick uses, and one warning chosen with the missing template first, then players,
     * then obstruction. It adds terrain progress for a slot with a site but no placed parts, the
     * count of skipped slots, and rescue_guards_defeated against RescueGuards.TOTAL.
     */
    public static String status(MinecraftServer server) {
        CampaignState state = AdventureWorld.state(server);
        if (!active(server)) {
            return AdventureWorld.released(server) ? "El rescate terminado se conserva. /etapalotl asentamiento generar permite ampliar sólo la arquitectura."
                : "El asentamiento comenzará al terminar la prisión.";
        }
        String phase = RescueDistricts.legacyPending(server) ? "Terminando una construcción de la versión anterior."
            : state.worldVariable("rescue_settlement_job") < SLOTS.size() && count(server) < MAX_POSTS
            ? "Buscando y construyendo alrededor de las celdas." : !state.worldFlag("rescue_settlement_roads")
            ? "Preparando calles y accesos." : !state.worldFlag(READY)
            ? "Levantando la empalizada exterior." : "Arquitectura terminada.";
        String warning = state.worldFlag("rescue_settlement_missing")
            ? " Falta una plantilla de Kings and Monsters."
            : (state.worldFlag("rescue_settlement_players") ? " Apartaos de la obra para que continúe."
            : (state.worldFlag("rescue_settlement_obstructed")
            ? " Se ha encontrado agua o una construcción nueva en una parcela; no se sustituye." : ""));
        int current = (int) state.worldVariable("rescue_settlement_job");
        // Passes the selected site's width times depth to RescueTerrain.progress as the area size.
        if (current < SLOTS.size() && MissionSites.selected(server, key(current)) != null
            && state.worldVariable(key(current) + "_cursor") == 0L) {
            warning += " " + RescueTerrain.progress(server, key(current),
                (int) (state.worldVariable("mission_site_" + key(current) + "_width")
                * state.worldVariable("mission_site_" + key(current) + "_depth")));
        }
        int skipped = 0;
        for (int i = 0; i < SLOTS.size(); i++) if (state.worldFlag(key(i) + "_skipped")) skipped++;
        return "Asentamiento ogro: " + count(server) + "/" + MAX_POSTS
            + " conjuntos completos como máximo. " + phase + warning
            + (skipped > 0 ? " Parcelas no aptas: " + skipped
            + ". Puedes reintentar sin reiniciar el rescate." : "")
            + " Defensores derrotados: " + state.worldVariable("rescue_guards_defeated") + "/" + RescueGuards.TOTAL + ".";
    }

    private static void activate(MinecraftServer server) {
        AdventureWorld.state(server).worldFlag(ACTIVE, true);
    }

    /** Retries skipped camp sites once, leaving completed ones untouched. */
    private static void upgradeSites(MinecraftServer server) {
        CampaignState state = AdventureWorld.state(server);
        // Version gate: version 3 is stored before anything else, so this pass runs once per world
        // even when a check below returns early.
        if (state.worldVariable("rescue_sites_version") >= 3) return;
        state.worldVariable("rescue_sites_version", 3);
        // Released campaigns and worlds already at the cap keep their skipped slots.
        if (AdventureWorld.released(server) || count(server) >= MAX_POSTS) return;
        int first = SLOTS.size();
        for (int i = 0; i < SLOTS.size(); i++) {
            // Slots that already have a selected site are left alone, unlike the reintentar
            // command, which reopens every skipped, unbuilt slot.
            if (!state.worldFlag(key(i) + "_skipped") || state.worldFlag(key(i) + "_built")
                || MissionSites.selected(server, key(i)) != null) continue;
            MissionSites.retryCompact(server, key(i));
            state.worldFlag(key(i) + "_skipped", false);
            first = Math.min(first, i);
        }
        // If any slot reopened, the job rewinds to the earliest one (never forward), and roads,
        // bounds and wall restart, because the wall rectangle and the road list depend on the set
        // of plots.
        if (first < SLOTS.size()) {
            state.worldVariable("rescue_settlement_job",
                Math.min(first, (int) state.worldVariable("rescue_settlement_job")));
            state.worldFlag("rescue_settlement_roads", false);
            state.worldFlag("rescue_settlement_bounds", false);
            state.worldFlag(READY, false);
            state.worldVariable("rescue_settlement_road_job", 0L);
            state.worldVariable("rescue_settlement_road_cursor", 0L);
            state.worldVariable("rescue_settlement_wall_cursor", 0L);
        }
    }

    /**
     * Drives the settlement each server tick, but only for enabled, non-manual campaigns with at
     * least one player online.
     */
    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        CampaignState state = AdventureWorld.state(server);
        if (!state.enabled() || server.getPlayerList().getPlayers().isEmpty() || AdventureWorld.manual(server)) return;
        // A new server instance drops the old queue and template cache through clear before a
        // queue is made for its overworld.
        if (owner != server) {
            clear();
            owner = server;
            chunks = VillageChunkQueue.rescueSettlement(server.overworld());
        }
        // Activation happens automatically once the prison is built, unless the campaign is
        // released; upgradeSites then runs its one-time pass.
        if (!active(server) && !AdventureWorld.released(server) && state.worldFlag("prison_built")) activate(server);
        if (active(server) && state.worldFlag("prison_built")) upgradeSites(server);
        if (!active(server) || state.worldFlag(READY) || !state.worldFlag("prison_built")) return;
        // Waits while RescueDistricts still reports work pending from the older layout.
        if (RescueDistricts.legacyPending(server)) return;
        try {
            // Only one phase runs per tick, chosen by the same conditions that status reports.
            chunks.refresh();
            if (state.worldVariable("rescue_settlement_job") < SLOTS.size()
                && count(server) < MAX_POSTS) construct(server);
            else if (!state.worldFlag("rescue_settlement_roads")) roads(server);
            else wall(server);
        } catch (RuntimeException ex) {
            // The warning is logged once per world. The job state is untouched, so the failing
            // step is retried next tick after the pins are released.
            if (!state.worldFlag("rescue_settlement_warning")) {
                state.worldFlag("rescue_settlement_warning", true);
                LogUtils.getLogger().warn("[npcplus] El asentamiento ogro espera una parcela segura", ex);
            }
            chunks.releaseAll();
        }
    }

    /**
     * Registers /etapalotl asentamiento for permission level 2: the bare command prints status,
     * generar turns the builder on once the automatic prison exists, and reintentar reopens
     * skipped slots.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        var branch = Commands.literal("asentamiento")
            .requires(source -> source.hasPermission(2))
            .executes(ctx -> { ctx.getSource().getPlayerOrException().sendSystemMessage(Component.literal(status(ctx.getSource().getServer()))); return 1; });
        branch.then(Commands.literal("generar").executes(ctx -> {
            MinecraftServer server = ctx.getSource().getServer();
            if (!AdventureWorld.state(server).worldFlag("prison_built") || AdventureWorld.manual(server)) {
                ctx.getSource().getPlayerOrException().sendSystemMessage(
                    Component.literal("Primero termina la prisión automática. No se cambia el campamento colocado a mano."));
                return 0;
            }
            activate(server);
            ctx.getSource().getPlayerOrException().sendSystemMessage(Component.literal(status(server)));
            return 1;
        }));
        // Reopens each skipped, unbuilt slot and resets its site search, then sets the job to the
        // earliest reopened slot and restarts roads, bounds and wall; when no slot was skipped,
        // nothing changes.
        branch.then(Commands.literal("reintentar").executes(ctx -> {
            MinecraftServer server = ctx.getSource().getServer();
            CampaignState state = AdventureWorld.state(server);
            int first = SLOTS.size();
            for (int i = 0; i < SLOTS.size(); i++) {
                if (!state.worldFlag(key(i) + "_skipped") || state.worldFlag(key(i) + "_built")) continue;
                MissionSites.retryCompact(server, key(i));
                state.worldFlag(key(i) + "_skipped", false);
                first = Math.min(first, i);
            }
            if (first < SLOTS.size()) {
                state.worldVariable("rescue_settlement_job", first);
                state.worldFlag("rescue_settlement_roads", false);
                state.worldFlag("rescue_settlement_bounds", false);
                state.worldVariable("rescue_settlement_road_job", 0L);
                state.worldVariable("rescue_settlement_road_cursor", 0L);
                state.worldVariable("rescue_settlement_wall_cursor", 0L);
                state.worldFlag(READY, false);
            }
            ctx.getSource().getPlayerOrException().sendSystemMessage(Component.literal(status(server)));
            return 1;
        }));
        event.getDispatcher().register(Commands.literal("etapalotl").then(branch));
    }

    /**
     * Releases pinned chunks and forgets the server and queue, so the next qualifying tick
     * rebuilds them; also empties the template cache.
     */
    private static void clear() {
        if (chunks != null) chunks.releaseAll();
        owner = null;
        chunks = null;
        RescueCampTemplates.clear();
    }

    /**
     * Runs on server stop so no pins or server references carry over into the next world.
     */
    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) { clear(); }
}
