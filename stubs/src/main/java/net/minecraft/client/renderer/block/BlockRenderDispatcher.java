// Stand-in for Minecraft's BlockRenderDispatcher: block models are not rebuilt, so a single block draws nothing;
// only what npcplus calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public void renderSingleBlock(BlockState state, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
    }
}
