// Stand-in for Minecraft's ItemRenderer: items are not drawn here; only what npcplus calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
            PoseStack poses, MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
        // Unlike Minecraft's, this draws nothing and only records a line of holder, item id and
        // hand in the level frame.
        net.minecraft.client.Minecraft.getInstance().levelFrame().add(entity.getName().getString() + " holds "
                + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()) + (leftHand ? " (left)" : " (right)"));
    }
}
