// Stand-in for Minecraft's SkinManager: no skins are downloaded here, so a profile gets its default skin, Steve
// (wide) or Alex (slim) by its id; only what npcplus calls.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    public PlayerSkin getInsecureSkin(GameProfile profile) {
        boolean slim = (profile.getId().hashCode() & 1) == 1;
        return slim ? new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/slim/alex.png"), PlayerSkin.Model.SLIM)
                : new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), PlayerSkin.Model.WIDE);
    }
}
