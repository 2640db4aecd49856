// Stand-in for Minecraft's BiomeSource: plains everywhere, unless the system property host.biomes names others, as
// entries "id" or "id@minX,minZ,maxX,maxZ" (block coordinates) separated by ';', the first that holds a position
// giving its biome.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class BiomeSource {
    private static final ResourceKey<Biome> PLAINS = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("plains"));
    private final String[] entries = System.getProperty("host.biomes", "").split(";");

    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        for (String entry : entries) {
            if (entry.isBlank()) continue;
            String[] parts = entry.strip().split("@");
            if (parts.length > 1) {
                String[] box = parts[1].split(",");
                if (x * 4 < Integer.parseInt(box[0]) || z * 4 < Integer.parseInt(box[1])
                        || x * 4 > Integer.parseInt(box[2]) || z * 4 > Integer.parseInt(box[3])) continue;
            }
            return BuiltInRegistries.BIOME.getHolder(ResourceKey.create(Registries.BIOME, ResourceLocation.parse(parts[0]))).orElseThrow();
        }
        return BuiltInRegistries.BIOME.getHolder(PLAINS).orElseThrow();
    }
}
