// Stand-in for Minecraft's AdvancementHolder: an advancement's id, only what npcplus calls.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id) {
}
