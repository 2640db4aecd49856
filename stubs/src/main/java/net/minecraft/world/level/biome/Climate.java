// Stand-in for Minecraft's Climate: only the sampler's spawn search that npcplus calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public final class Climate {
    private Climate() {
    }

    public static final class Sampler {
        public BlockPos findSpawnPosition() {
            // Every point of the uniform flat world fits the spawn climate, so the search ends at its start.
            return BlockPos.ZERO;
        }
    }
}
