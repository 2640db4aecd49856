// Stand-in for Minecraft's Registry: a plain map of ids to values, only what npcplus calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> values = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new java.util.IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new java.util.HashMap<>();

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

    /**
     * An unknown id gives null here for every registry, while Minecraft's item, block, fluid and
     * entity type registries give their default entry instead.
     */
    public T get(ResourceLocation id) {
        return id == null ? null : values.get(id);
    }

    public HolderGetter<T> asLookup() {
        return this::get;
    }

    /**
     * Likewise null for an unregistered value, where those defaulted registries give the default's
     * id.
     */
    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    public Set<ResourceLocation> keySet() {
        return values.keySet();
    }

    @SafeVarargs
    public final void bindTag(TagKey<T> tag, T... members) {
        tags.computeIfAbsent(tag, t -> java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>()))
                .addAll(java.util.List.of(members));
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        return tags.getOrDefault(tag, Set.of()).contains(value);
    }

    public java.util.Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return getHolder(ResourceKey.create(key, id));
    }

    public java.util.Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        T value = values.get(key.location());
        return value == null ? java.util.Optional.empty() : java.util.Optional.of(new Holder.Reference<>(this, key, value));
    }
}
