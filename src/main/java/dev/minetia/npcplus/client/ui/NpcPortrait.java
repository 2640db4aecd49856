/*
 * Draws an NPC model inside a card, clipped to an inner view by a scissor and sized by a fitted
 * zoom times a user magnification. After each attempt the NPC's rotations, orientation and name
 * setting are put back and the render state is reset. A failed draw switches the view to a
 * placeholder for five seconds rather than retrying every frame.
 */
package dev.minetia.npcplus.client.ui;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import dev.minetia.npcplus.client.PreviewViewport;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.client.gui.custom.components.CustomGuiEntityDisplay;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;

import org.joml.Matrix4fStack;
import org.slf4j.Logger;

/** Draws an NPC portrait inside a card, with adjustable zoom. */
final class NpcPortrait {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * User zoom factor, held between 0.05 and 1.6 by zoom; reset sets it back to 1.
     */
    private double magnification = 1.0;
    /**
     * Wall-clock millis before which draw shows a placeholder instead of rendering; it is set
     * after a failure.
     */
    private long retryAt;

    void zoom(double amount) { magnification = Math.max(0.05, Math.min(1.6, magnification + amount)); }
    void reset() { magnification = 1.0; }

    void draw(GuiGraphics g, EntityNPCInterface npc, StoryUiLayout.Rect card, int mouseX, int mouseY) {
        if (npc == null || card.empty()) return;
        // The view is inset 5 pixels on each side and 6 at the top, and it leaves the bottom 30
        // pixels of the card outside the view.
        StoryUiLayout.Rect view = new StoryUiLayout.Rect(card.x() + 5, card.y() + 6, card.width() - 10, card.height() - 36);
        PreviewViewport.Bounds bounds = new PreviewViewport.Bounds(view.x(), view.y(), view.right(), view.bottom());
        if (bounds.empty()) return;
        if (System.currentTimeMillis() < retryAt) {
            g.drawString(Minecraft.getInstance().font, "…", view.x() + view.width() / 2, view.y() + view.height() / 2, StoryTheme.MUTED, false);
            return;
        }

        // Starts from the hitbox. For custom NPCs with a model entity, the size grows to the
        // model's box times its axis scales and display size / 5, so size 5 leaves it unchanged
        // and size 10 doubles it.
        double modelWidth = npc.getBbWidth(), modelHeight = npc.getBbHeight();
        if (npc instanceof EntityCustomNpc custom) {
            LivingEntity model = custom.modelData.getEntity(custom);
            if (model != null) {
                double custom_scale = Math.abs(custom.display.getSize() / 5.0);
                modelHeight = Math.max(modelHeight, model.getBbHeight() * Math.abs(custom.scaleY) * custom_scale);
                modelWidth = Math.max(modelWidth, model.getBbWidth() * Math.max(Math.abs(custom.scaleX), Math.abs(custom.scaleZ)) * custom_scale);
            }
        }
        // NPCs taller than 2.4 use 2/height, so a height of 4.0 gives 0.5, which scales the last
        // value passed to fitZoom.
        double scale = npc.getBbHeight() > 2.4 ? 2.0 / npc.getBbHeight() : 1.0;
        float scissorZoom = (float) (PreviewViewport.fitZoom(12.0F, bounds, modelWidth, modelHeight, 30.0 * scale) * magnification);
        // A non-finite or non-positive zoom draws nothing.
        if (!Float.isFinite(scissorZoom) || scissorZoom <= 0.0F) return;

        // These are saved so the finally block can restore them, and no change made while drawing
        // the portrait stays on the entity.
        float yaw = npc.getYRot(), pitch = npc.getXRot(), body = npc.yBodyRot, head = npc.yHeadRot, oldHead = npc.yHeadRotO;
        int orientation = npc.ais.orientation;
        int showName = npc.display.getShowName();
        Matrix4fStack stack = RenderSystem.getModelViewStack();
        stack.pushMatrix();
        // Flushes before enabling the scissor so geometry queued earlier isn't clipped to the
        // view.
        g.flush();
        g.enableScissor(view.x(), view.y(), view.right(), view.bottom());
        try {
            CustomGuiEntityDisplay.drawEntity(g, npc, bounds.centerX(), bounds.baselineY(), scissorZoom, 0, mouseX, mouseY, 0.0F, 0.0F, false);
        } catch (Exception | LinkageError ex) {
            retryAt = System.currentTimeMillis() + 5_000L;
            LOG.warn("[npcplus] No se pudo dibujar el retrato de {}", npc.getType(), ex);
        } finally {
            npc.setYRot(yaw); npc.setXRot(pitch); npc.yBodyRot = body; npc.yHeadRot = head; npc.yHeadRotO = oldHead;
            npc.ais.orientation = orientation; npc.display.setShowName(showName); stack.popMatrix();
            RenderSystem.applyModelViewMatrix();
            Minecraft.getInstance().getEntityRenderDispatcher().setRenderShadow(true);
            Lighting.setupFor3DItems();
            // The nested finally disables the scissor even if this last flush throws.
            try { g.flush(); } finally { g.disableScissor(); }
        }
    }
}
