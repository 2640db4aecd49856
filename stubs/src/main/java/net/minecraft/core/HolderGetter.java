// Stand-in for Minecraft's HolderGetter: looks up a registry's values by id.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface HolderGetter<T> {
    T get(ResourceLocation id);
}
