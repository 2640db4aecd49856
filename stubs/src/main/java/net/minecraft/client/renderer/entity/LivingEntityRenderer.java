// Stand-in for Minecraft's LivingEntityRenderer: poses its model for the entity and records the entity in the
// level frame; nothing is rasterised. Only what npcplus calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected final M model;

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model) {
        super(context);
        this.model = model;
    }

    @Override
    public void render(T entity, float yaw, float partial, PoseStack poses, MultiBufferSource buffers, int light) {
        model.setupAnim(entity, entity.walkAnimation.position(), entity.walkAnimation.speed(), entity.tickCount + partial,
                entity.yHeadRot - entity.yBodyRot, entity.getXRot());
        Minecraft.getInstance().levelFrame().add(entity.getName().getString() + " · " + model);
    }
}
