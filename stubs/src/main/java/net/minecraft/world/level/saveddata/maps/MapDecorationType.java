// Stand-in for Minecraft's MapDecorationType: a map marker's look, by its asset id.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.ResourceLocation;

public record MapDecorationType(ResourceLocation assetId) {
}
