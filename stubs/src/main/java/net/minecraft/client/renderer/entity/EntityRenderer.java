// Stand-in for Minecraft's EntityRenderer: entities are not drawn here; only what npcplus calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public void render(T entity, float yaw, float partial, PoseStack poses, MultiBufferSource buffers, int light) {
    }

    public boolean shouldShowName(T entity) {
        return true;
    }
}
