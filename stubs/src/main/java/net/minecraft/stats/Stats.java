// Stand-in for Minecraft's Stats: the statistics npcplus reads.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public final class Stats {
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>("custom");
    public static final ResourceLocation PLAY_TIME = ResourceLocation.withDefaultNamespace("play_time");

    private Stats() {
    }
}
