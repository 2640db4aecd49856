// Stand-in for Minecraft's PlayerSkin: a skin texture and its arm model; only what npcplus calls.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, Model model) {
    public enum Model {
        SLIM,
        WIDE
    }
}
