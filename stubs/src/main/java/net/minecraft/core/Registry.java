// Stand-in for Minecraft's Registry: a plain map of ids to values, only what npcplus calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> values = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new java.util.IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.values.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        registry.values.put(id, value);
        registry.keys.put(value, id);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public boolean containsKey(ResourceLocation id) {
        return values.containsKey(id);
    }

    public T get(ResourceLocation id) {
        return id == null ? null : values.get(id);
    }

    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    public Set<ResourceLocation> keySet() {
        return values.keySet();
    }
}
