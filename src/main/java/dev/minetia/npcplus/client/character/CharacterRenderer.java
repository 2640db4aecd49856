/*
 * Renders a Custom NPC with its character model through GeckoLib's replaced-entity renderer,
 * adding the held-item layer for manujake. render scales by the NPC's size and its per-axis scale
 * around the normal render, and name tags need both the NPC's own setting and the default check.
 */
package dev.minetia.npcplus.client.character;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import noppes.npcs.entity.EntityCustomNpc;

import software.bernie.geckolib.renderer.GeoReplacedEntityRenderer;

public final class CharacterRenderer extends GeoReplacedEntityRenderer<EntityCustomNpc, CharacterAnimation> {
    public CharacterRenderer(EntityRendererProvider.Context ctx, CharacterAnimation adapter) {
        super(ctx, new CharacterModel(adapter.character), adapter);
        shadowRadius = 0.35f;
        if (adapter.character.equals("manujake")) {
            addRenderLayer(new CharacterItemLayer(this));
        }
    }

    @Override
    public void render(EntityCustomNpc npc, float yaw, float partial, PoseStack poses,
                       MultiBufferSource buffers, int light) {
        // Skip NPCs with visibility 1; otherwise apply the NPC's size and per-axis scale.
        if (npc.display.getVisible() == 1) return;
        // Popping in finally keeps the scale from leaking into whatever is rendered next.
        poses.pushPose();
        try {
            // Size 5 gives scale 1 and size 10 gives 2; the 0.01 floor keeps size 0 from
            // flattening the model.
            float scale = Math.max(0.01f, npc.display.getSize() / 5.0f);
            poses.scale(scale * npc.scaleX, scale * npc.scaleY, scale * npc.scaleZ);
            super.render(npc, yaw, partial, poses, buffers, light);
        } finally {
            poses.popPose();
        }
    }

    @Override
    public boolean shouldShowName(EntityCustomNpc npc) {
        return npc.display.showName() && super.shouldShowName(npc);
    }
}
