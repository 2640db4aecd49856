// Stand-in for Minecraft's HolderLookup: only the Provider type that npcplus passes around.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        default <V> com.mojang.serialization.DynamicOps<V> createSerializationContext(com.mojang.serialization.DynamicOps<V> ops) {
            return ops;
        }
    }
}
