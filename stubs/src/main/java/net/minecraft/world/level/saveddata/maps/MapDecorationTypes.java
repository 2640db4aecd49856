// Stand-in for Minecraft's MapDecorationTypes: the map markers npcplus names.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class MapDecorationTypes {
    /**
     * Minecraft's built-in registry holds every marker type, but this private one holds only
     * RED_X.
     */
    private static final Registry<MapDecorationType> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("map_decoration_type")));
    public static final Holder<MapDecorationType> RED_X = register("red_x");

    private MapDecorationTypes() {
    }

    private static Holder<MapDecorationType> register(String id) {
        ResourceLocation key = ResourceLocation.withDefaultNamespace(id);
        Registry.register(REGISTRY, key, new MapDecorationType(key));
        return REGISTRY.getHolder(key).orElseThrow();
    }
}
