// Stand-in for Minecraft's Biome: its climate, only what npcplus calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public final class Biome {
    private final float temperature;
    private final boolean precipitation;

    public Biome(float temperature, boolean precipitation) {
        this.temperature = temperature;
        this.precipitation = precipitation;
    }

    public float getBaseTemperature() {
        return temperature;
    }

    public boolean hasPrecipitation() {
        return precipitation;
    }

    public boolean coldEnoughToSnow(BlockPos pos) {
        // The air cools with height above y 80, as in the game (without its noise).
        return temperature - Math.max(0, pos.getY() - 80) * 0.05F / 40.0F < 0.15F;
    }
}
