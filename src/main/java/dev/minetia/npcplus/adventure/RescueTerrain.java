/*
 * Clears natural vegetation from a rectangular plot a few columns at a time, storing its progress
 * in world variables so the work continues over later calls. Each column is first scanned down to
 * its floor and checked for obstacles. The plot stops at the first column that is unsuitable and
 * tries that same column again on the next call. Clearing only removes replaceable blocks, leaves
 * and, under a canopy, logs, and it pauses while any player is near. A status text reports
 * waiting, blockage or percentage from the same flags.
 */
package dev.minetia.npcplus.adventure;

import dev.minetia.npcplus.story.CampaignState;
import dev.minetia.npcplus.world.HouseProtection;
import dev.minetia.npcplus.world.VillageChunkQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Despeja vegetación natural de forma incremental. Se detiene ante agua,
 * zonas protegidas, bloques con entidad o bloques sólidos sobre el terreno,
 * y espera mientras haya jugadores en la parcela.
 */
final class RescueTerrain {
    /**
     * Greatest depth, in blocks, that a column's floor may lie below the plot's base height; the
     * same margin pads the vertical ranges that are scanned.
     */
    static final int MAX_SLOPE = 8;

    /**
     * y is the floor found, top is the highest motion-blocking block, and canopy records whether
     * leaves were passed above the floor.
     */
    record Column(int y, int top, boolean canopy) {}

    private RescueTerrain() {}

    static boolean ground(BlockState block) {
        return block.getFluidState().isEmpty() && (block.is(BlockTags.DIRT)
                || block.is(BlockTags.BASE_STONE_OVERWORLD) || block.is(BlockTags.SAND)
                || block.is(Blocks.GRAVEL)
                || block.is(Blocks.CLAY) || block.is(Blocks.SNOW_BLOCK)
                || block.is(Blocks.MOSS_BLOCK));
    }

    /**
     * Logs count as vegetation only under a canopy, so a lone trunk counts as a solid obstacle
     * rather than something to clear.
     */
    static boolean vegetation(BlockState block, boolean canopy) {
        return block.isAir() || block.canBeReplaced() || block.is(BlockTags.LEAVES)
                || canopy && block.is(BlockTags.LOGS);
    }

    /**
     * Scans down from the top at most 48 blocks (49 positions) and stops at ground, fluid or the
     * first block that is not vegetation. Logs above the first leaves stop the scan. It returns
     * null if the scan runs out of range or reaches the bottom of the world.
     */
    static Column column(ServerLevel level, int x, int z) {
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
        boolean canopy = false;
        for (int y = top; y >= level.getMinBuildHeight() && top - y <= 48; y--) {
            BlockState block = level.getBlockState(new BlockPos(x, y, z));
            if (ground(block) || !block.getFluidState().isEmpty()) return new Column(y, top, canopy);
            if (block.is(BlockTags.LEAVES)) canopy = true;
            if (!vegetation(block, canopy)) return new Column(y, top, canopy);
        }
        return null;
    }

    /**
     * Returns 0 when clear; otherwise 1 for no column or a floor that is not ground, 2 for fluid,
     * 3 for a block entity or solid block, 4 for a protected house, and 5 for the world border or
     * a build-height limit. The scan starts two blocks below the floor.
     */
    static int obstacle(ServerLevel level, int x, int z, int height, Column column) {
        if (column == null) return 1;
        BlockPos floor = new BlockPos(x, column.y(), z);
        if (!level.getWorldBorder().isWithinBounds(floor)
                || column.y() + height + MAX_SLOPE + 2 >= level.getMaxBuildHeight()) return 5;
        if (!level.getFluidState(floor).isEmpty()) return 2;
        if (!ground(level.getBlockState(floor))) return 1;
        int top = Math.max(column.top(), column.y() + height + MAX_SLOPE + 2);
        for (int y = column.y() - 2; y <= top; y++) {
            BlockPos at = new BlockPos(x, y, z);
            BlockState block = level.getBlockState(at);
            if (HouseProtection.contains(level, at)) return 4;
            if (!block.getFluidState().isEmpty()) return 2;
            if (level.getBlockEntity(at) != null
                    || y > column.y() && !vegetation(block, column.canopy())) return 3;
        }
        return 0;
    }

    /**
     * Returns true once the whole plot has been cleared. Each call checks chunk pinning and nearby
     * players first, then clears up to 4 columns, stopping early after about one millisecond. The
     * deadline is checked before each column, so the last column can run over it.
     */
    static boolean prepare(MinecraftServer server, String id, BlockPos at, int width, int depth,
                           int height, VillageChunkQueue chunks) {
        CampaignState state = AdventureWorld.state(server);
        String key = "rescue_terrain_" + id + "_";
        if (state.worldFlag(key + "ready")) return true;
        if (!chunks.pinArea(at.getX(), at.getZ(), width, depth)) return false;
        ServerLevel level = server.overworld();
        // The player check covers the plot from MAX_SLOPE below the base up through the height
        // plus slope plus 48, and widens the box by 5 blocks on every side.
        AABB box = new AABB(at.below(MAX_SLOPE)).expandTowards(width,
                height + MAX_SLOPE + 48, depth).inflate(5D);
        if (!level.getEntitiesOfClass(Player.class, box).isEmpty()) {
            state.worldFlag(key + "players", true);
            return false;
        }
        state.worldFlag(key + "players", false);
        // The cursor walks the plot row by row: with width 5, cursor 7 means x offset 2 and z
        // offset 1.
        int cursor = (int) state.worldVariable(key + "cursor");
        int work = 0;
        long deadline = System.nanoTime() + 1_000_000L;
        while (cursor < width * depth && work++ < 4 && System.nanoTime() < deadline) {
            int x = at.getX() + cursor % width;
            int z = at.getZ() + cursor / width;
            Column column = column(level, x, z);
            int problem = obstacle(level, x, z, height, column);
            // A blocked column keeps the cursor in place, so the same column is checked again on
            // every call until it clears; a floor above the base or more than MAX_SLOPE below it
            // also blocks.
            if (problem != 0 || column.y() > at.getY()
                    || at.getY() - column.y() > MAX_SLOPE) {
                state.worldFlag(key + "blocked", true);
                break;
            }
            for (int y = column.y() + 1; y <= Math.max(column.top(),
                    at.getY() + height + 2); y++) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState old = level.getBlockState(pos);
                // Flag 2 sends the change to clients without updating neighbours; waterlogged
                // blocks are kept.
                if (!old.isAir() && vegetation(old, column.canopy())
                        && old.getFluidState().isEmpty())
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
            }
            state.worldFlag(key + "blocked", false);
            cursor++;
        }
        state.worldVariable(key + "cursor", cursor);
        if (cursor < width * depth) return false;
        state.worldFlag(key + "ready", true);
        return true;
    }

    /**
     * Reports the player wait first, then blockage, then a percentage: cursor 30 with area 120
     * gives 25 %. Math.max keeps an area of zero from dividing by zero.
     */
    static String progress(MinecraftServer server, String id, int area) {
        CampaignState state = AdventureWorld.state(server);
        String key = "rescue_terrain_" + id + "_";
        if (state.worldFlag(key + "players"))
            return "Apartaos de la parcela para que continúe el despeje de vegetación.";
        if (state.worldFlag(key + "blocked"))
            return "La parcela ha cambiado: hay agua, protección u otro obstáculo; la obra espera sin sustituirlo.";
        return "Despejando vegetación: "
                + Math.min(100L, state.worldVariable(key + "cursor") * 100L / Math.max(1, area)) + " %.";
    }
}
