/*
 * Moves the overworld's first spawn into a wide plains area when the vanilla spawn is not already
 * in plains. During the spawn-creation event it scans square rings around the vanilla point for
 * plains with plains on at least three sides, at a usable height. On success it sets the spawn,
 * cancels the event so the default placement does not run, and places the bonus chest if it is
 * enabled. An exception or a search with no match leaves the vanilla spawn.
 */
package dev.minetia.npcplus.world;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.MiscOverworldFeatures;
import net.minecraft.server.level.PlayerRespawnLogic;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = "npcplus")
public final class CampaignSpawnPreference {
    private CampaignSpawnPreference() {}

    @SubscribeEvent
    public static void create(LevelEvent.CreateSpawnPosition event) {
        // Only the server overworld of a non-debug world is handled.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !level.dimension().equals(Level.OVERWORLD)
                || level.getServer().getWorldData().isDebugWorld()) return;
        try {
            ServerChunkCache cache = level.getChunkSource();
            ChunkGenerator gen = cache.getGenerator();
            RandomState random = cache.randomState();
            // The sampler's spawn point is the search centre; if it is already plains, nothing
            // changes.
            BlockPos vanilla = random.sampler().findSpawnPosition();
            if (CampaignBiomeSites.plains(CampaignBiomeSites.sample(level, vanilla.getX(), vanilla.getZ())))
                return;

            int checked = 0;
            // Square rings grow 96 blocks at a time out to 1536. The check below skips the interior
            // so each ring visits only its border points.
            for (int radius = 96; radius <= 1536; radius += 96) {
                // Candidates sit on a 96-block grid: the 96 ring has 8 border points and the 192
                // ring has 16.
                for (int dx = -radius; dx <= radius; dx += 96) {
                    for (int dz = -radius; dz <= radius; dz += 96) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                        int x = vanilla.getX() + dx;
                        int z = vanilla.getZ() + dz;
                        if (!CampaignBiomeSites.plains(CampaignBiomeSites.sample(level, x, z))) continue;
                        // Needing plains at three or more of the four points 48 blocks away rules
                        // out narrow strips of plains.
                        int matchingNeighbors = 0;
                        for (int[] offset : new int[][]{{48, 0}, {-48, 0}, {0, 48}, {0, -48}})
                            if (CampaignBiomeSites.plains(CampaignBiomeSites.sample(
                                    level, x + offset[0], z + offset[1]))) matchingNeighbors++;
                        if (matchingNeighbors < 3) continue;
                        int y = gen.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, random);
                        // Rejects ground at or below sea level and ground within 40 blocks of the
                        // build limit.
                        if (y <= gen.getSeaLevel() || y >= level.getMaxBuildHeight() - 40) continue;
                        // At most eight candidates reach the respawn lookup. The ninth ends the
                        // search and keeps the vanilla spawn without logging.
                        if (++checked > 8) return;
                        // The chunk's own spawn position can differ from the sampled point, so its
                        // biome is checked again.
                        BlockPos respawn = PlayerRespawnLogic.getSpawnPosInChunk(
                                level, new ChunkPos(x >> 4, z >> 4));
                        if (respawn == null
                                || !CampaignBiomeSites.plains(level.getBiome(respawn))) continue;
                        level.setDefaultSpawnPos(respawn, 0.0F);
                        // Cancelling stops the default handling from placing the spawn again over
                        // this position.
                        event.setCanceled(true);
                        // The bonus chest is placed here, at the new spawn, when the world options
                        // ask for one.
                        if (level.getServer().getWorldData().worldGenOptions().generateBonusChest())
                            level.registryAccess().registry(Registries.CONFIGURED_FEATURE)
                                    .flatMap(r -> r.getHolder(MiscOverworldFeatures.BONUS_CHEST))
                                    .ifPresent(bonus -> bonus.value().place(
                                            level, gen, level.random, respawn));
                        LogUtils.getLogger().info(
                                "[npcplus] Spawn inicial preferido en planicie: {}", respawn);
                        return;
                    }
                }
            }
            LogUtils.getLogger().info(
                    "[npcplus] Sin planicie amplia apropiada en la búsqueda limitada; se conserva el spawn vanilla");
        } catch (Exception e) {
            // Any failure in sampling or placement is only logged, leaving the vanilla spawn as it
            // was.
            LogUtils.getLogger().warn(
                    "[npcplus] Se conserva el spawn vanilla; no se pudo aplicar la preferencia de planicie", e);
        }
    }
}
