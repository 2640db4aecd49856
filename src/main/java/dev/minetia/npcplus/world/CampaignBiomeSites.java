/*
 * Reads biomes from the chunk generator's biome source rather than from loaded chunks, and scores
 * them for campaign placement. sample and style look up noise biomes at quarter resolution (block
 * coordinates divided by 4). plains and preference classify the result, and preferredAngle
 * combines them to rank sixteen directions around a point. style also passes the biome's climate
 * into HouseStyle.choose.
 */
package dev.minetia.npcplus.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

public final class CampaignBiomeSites {
    private CampaignBiomeSites() {
    }

    public static Holder<Biome> sample(ServerLevel level, int x, int z) {
        ServerChunkCache cache = level.getChunkSource();
        // floorDiv keeps negative coordinates in the right cell: x = -1 maps to -1, not 0. The
        // height is fixed ten blocks above sea level.
        return cache.getGenerator().getBiomeSource().getNoiseBiome(
                Math.floorDiv(x, 4), Math.floorDiv(level.getSeaLevel() + 10, 4), Math.floorDiv(z, 4),
                cache.randomState().sampler());
    }

    public static String id(Holder<Biome> biome) {
        // A holder with no registry key falls back to a placeholder id that plains never matches.
        return biome.unwrapKey().map(key -> key.location().toString()).orElse("unknown:biome");
    }

    public static boolean plains(Holder<Biome> biome) {
        String id = id(biome);
        return id.equals("minecraft:plains") || id.equals("minecraft:sunflower_plains");
    }

    public static HouseStyle style(ServerLevel level, int x, int z) {
        ServerChunkCache cache = level.getChunkSource();
        int y = level.getSeaLevel() + 10;
        // Starts from the fixed height and replaces it with the generator's surface estimate when
        // that succeeds, so the biome and snow checks are taken at ground level.
        try {
            y = cache.getGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level,
                    cache.randomState());
        } catch (RuntimeException ignored) {
            // Si falla el cálculo del terreno, se conserva la altura por defecto.
        }
        // Clamps into the build range; with a limit of 320, for example, 400 becomes 319.
        y = Math.max(level.getMinBuildHeight(), Math.min(level.getMaxBuildHeight() - 1, y));
        Holder<Biome> biome = cache.getGenerator().getBiomeSource().getNoiseBiome(Math.floorDiv(x, 4),
                Math.floorDiv(y, 4), Math.floorDiv(z, 4), cache.randomState().sampler());
        // Precipitation is passed as 0.8 or 0.0 depending only on whether the biome has any.
        return HouseStyle.choose(id(biome), biome.value().getBaseTemperature(),
                biome.value().hasPrecipitation() ? 0.8f : 0.0f,
                biome.value().coldEnoughToSnow(new BlockPos(x, y, z)), biome.is(BiomeTags.IS_MOUNTAIN));
    }

    public static int preference(Holder<Biome> biome) {
        // Higher is better: plains 100, forest or taiga 95, jungle 85, other land 20. Oceans and
        // rivers get -1000, so one water sample outweighs any land.
        if (plains(biome)) return 100;
        if (biome.is(BiomeTags.IS_FOREST) || biome.is(BiomeTags.IS_TAIGA)) return 95;
        if (biome.is(BiomeTags.IS_JUNGLE)) return 85;
        if (biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_RIVER)) return -1_000;
        return 20;
    }

    public static double preferredAngle(ServerLevel level, int x, int z, long seed) {
        int bestScore = Integer.MIN_VALUE;
        int bestDirection = 0;
        for (int i = 0; i < 16; i++) {
            // Directions start at seed mod 360 degrees and step 22.5 degrees. Each centre point
            // lies 250 blocks out.
            double angle = Math.toRadians(Math.floorMod(seed, 360L) + i * 22.5D);
            int sampleX = x + (int) Math.round(Math.cos(angle) * 250D);
            int sampleZ = z + (int) Math.round(Math.sin(angle) * 250D);
            // The centre counts ten times against four neighbours 24 blocks away: plains with four
            // forest neighbours scores 1000 + 380 = 1380.
            int score = preference(sample(level, sampleX, sampleZ)) * 10;
            for (int[] offset : new int[][]{{24, 0}, {-24, 0}, {0, 24}, {0, -24}})
                score += preference(sample(level, sampleX + offset[0], sampleZ + offset[1]));
            // Strict comparison keeps the earliest direction when two scores tie.
            if (score > bestScore) {
                bestScore = score;
                bestDirection = i;
            }
        }
        return bestDirection * 22.5D;
    }
}
