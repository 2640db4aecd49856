// Stand-in for Minecraft's RegistryAccess: the server's registries, handed to save and load code.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };

    // Stands in for the data-driven registries npcplus looks up: each key resolves to a holder of that key (no value).
    default <E> RegistryLookup<E> lookupOrThrow(net.minecraft.resources.ResourceKey<? extends Registry<? extends E>> registry) {
        return key -> new Holder.Reference<>(null, key, null);
    }

    default <E> Registry<E> registryOrThrow(net.minecraft.resources.ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    interface RegistryLookup<E> {
        Holder<E> getOrThrow(net.minecraft.resources.ResourceKey<E> key);
    }

    @SuppressWarnings("unchecked")
    default <E> java.util.Optional<Registry<E>> registry(net.minecraft.resources.ResourceKey<? extends Registry<? extends E>> key) {
        return java.util.Optional.ofNullable((Registry<E>) net.minecraft.core.registries.BuiltInRegistries.byKey(key));
    }

}
