// Stand-in for Minecraft's MiscOverworldFeatures: only the key npcplus names.
package net.minecraft.data.worldgen.features;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public final class MiscOverworldFeatures {
    public static final ResourceKey<ConfiguredFeature<?, ?>> BONUS_CHEST =
            ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.withDefaultNamespace("bonus_chest"));

    private MiscOverworldFeatures() {
    }
}
