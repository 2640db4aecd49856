package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.client.PreviewViewport;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.client.gui.model.GuiCreationScreenInterface;
import noppes.npcs.client.gui.select.GuiTextureSelection;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Clips the model and texture previews to their frame and fits the model's zoom to it. */
@Mixin(value = GuiBasic.class, remap = false)
public abstract class PreviewViewportMixin {
    @Redirect(method = "drawNpc(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/world/entity/LivingEntity;IIFI)V",
            at = @At(value = "INVOKE",
                    target = "Lnoppes/npcs/shared/client/gui/components/GuiWrapper;drawNpc(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/world/entity/LivingEntity;IIFIII)V",
                    remap = false),
            require = 1)
    private void npcplus$boundedPreview(final GuiWrapper renderer, final GuiGraphics graphics, final LivingEntity entity,
                                        final int x, final int y, final float zoom, final int orientation,
                                        final int guiLeft, final int guiTop) {
        final GuiBasic gui = (GuiBasic) (Object) this;
        final PreviewViewport.Bounds viewport;
        if (gui instanceof GuiTextureSelection) {
            viewport = PreviewViewport.texture(guiLeft, guiTop, gui.width, gui.height);
        } else if (gui instanceof GuiCreationScreenInterface model) {
            viewport = PreviewViewport.model(
                    guiLeft, guiTop,
                    model.imageWidth, model.imageHeight, model.xOffset, gui.width, gui.height);
        } else {
            renderer.drawNpc(graphics, entity, x, y, zoom, orientation, guiLeft, guiTop);
            return;
        }

        // No preview while a sub-GUI is open, the frame is empty or there is no entity.
        if (gui.hasSubGui() || viewport.empty() || entity == null) return;

        double modelHeight = entity.getBbHeight();
        double modelWidth = entity.getBbWidth();
        // Use the larger of the entity's bounds and its rendered model's bounds,
        // scaled by the NPC's size and axis scales.
        if (entity instanceof EntityCustomNpc custom) {
            final LivingEntity render = custom.modelData.getEntity(custom);
            if (render != null) {
                final double size = Math.abs(custom.display.getSize() / 5.0);
                modelHeight = Math.max(modelHeight, render.getBbHeight() * Math.abs(custom.scaleY) * size);
                modelWidth = Math.max(modelWidth,
                        render.getBbWidth() * Math.max(Math.abs(custom.scaleX), Math.abs(custom.scaleZ)) * size);
            }
        }
        // Entities taller than 2.4 blocks are scaled against a 2-block reference height.
        final double nativeScale = entity.getBbHeight() > 2.4 ? 2.0 / entity.getBbHeight() : 1.0;
        // 30 px per block at zoom 1.
        final float zoomFit = PreviewViewport.fitZoom(zoom, viewport, modelWidth, modelHeight, 30D * nativeScale);
        if (!Float.isFinite(zoomFit) || zoomFit <= 0) return;
        graphics.enableScissor(viewport.left(), viewport.top(), viewport.right(), viewport.bottom());
        try {
            renderer.drawNpc(graphics, entity,
                    viewport.centerX() - guiLeft, viewport.baselineY() - guiTop,
                    zoomFit, orientation, guiLeft, guiTop);
        } finally {
            // Flush the active GUI buffer before leaving the scissor region.
            try { graphics.flush(); } finally { graphics.disableScissor(); }
        }
    }
}
