/*
 * Draws an NPC's held items on the model's "item_right" and "item_left" bones; CharacterRenderer
 * adds this layer only for manujake. getStackForBone picks the main-hand or off-hand stack,
 * getTransformTypeForStack picks the matching third-person hand transform, and renderStackForBone
 * draws the stack with the game's item renderer. The NPC is always read from the renderer's
 * current entity, because one animatable is shared by every NPC of a character.
 */
package dev.minetia.npcplus.client.character;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.entity.EntityCustomNpc;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

public final class CharacterItemLayer extends BlockAndItemGeoLayer<CharacterAnimation> {
    private final CharacterRenderer characterRenderer;

    public CharacterItemLayer(CharacterRenderer renderer) {
        super(renderer);
        characterRenderer = renderer;
    }

    @Override
    protected ItemStack getStackForBone(GeoBone bone, CharacterAnimation animatable) {
        EntityCustomNpc npc = (EntityCustomNpc) characterRenderer.getCurrentEntity();
        // The character check returns no stack for other characters even if this layer is
        // attached.
        if (npc != null && animatable.character.equals("manujake")) {
            if (bone.getName().equals("item_right")) return npc.getMainHandItem();
            if (bone.getName().equals("item_left")) return npc.getOffhandItem();
        }
        // null means nothing is drawn on this bone.
        return null;
    }

    @Override
    protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, CharacterAnimation animatable) {
        return bone.getName().equals("item_left")
                ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    @Override
    protected void renderStackForBone(PoseStack poses, GeoBone bone, ItemStack stack,
                                      CharacterAnimation animatable, MultiBufferSource buffers,
                                      float partial, int light, int overlay) {
        // Empty hands draw nothing.
        if (stack.isEmpty()) return;
        EntityCustomNpc npc = (EntityCustomNpc) characterRenderer.getCurrentEntity();
        // Pushing the pose, and popping it in finally, keeps the rotation from reaching later
        // bones even if rendering throws.
        poses.pushPose();
        try {
            poses.mulPose(Axis.XP.rotationDegrees(-90));
            // The left-hand flag comes from the bone name, and the NPC's id is passed as the
            // render seed.
            Minecraft.getInstance().getItemRenderer().renderStatic(npc, stack,
                    getTransformTypeForStack(bone, stack, animatable),
                    bone.getName().equals("item_left"), poses, buffers,
                    npc.level(), light, overlay, npc.getId());
        } finally {
            poses.popPose();
        }
    }
}
