// Stand-in for Minecraft's EntityRenderDispatcher: the renderer of each entity type, and the shadow switch; an
// entity with no renderer is not drawn. Only what npcplus calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private boolean renderShadow = true;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    public void setRenderShadow(boolean renderShadow) {
        this.renderShadow = renderShadow;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    @SuppressWarnings("unchecked")
    public <E extends Entity> void render(E entity, float yaw, float partial, PoseStack poses, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer != null) renderer.render(entity, yaw, partial, poses, buffers, light);
    }

    // The host's part: a mod's renderer for its entity type (EntityRenderersEvent.RegisterRenderers).
    public void register(EntityType<?> type, EntityRenderer<?> renderer) {
        renderers.put(type, renderer);
    }
}
