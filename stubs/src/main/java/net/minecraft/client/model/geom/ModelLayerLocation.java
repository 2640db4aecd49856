// Stand-in for Minecraft's ModelLayerLocation: names a baked model layer; only what npcplus calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
}
