/*
 * Three hooks in AbstractContainerScreen hand drawing to ContainerTheme. After renderBackground
 * returns, a panel covers the image area given by the shadowed position and size fields. Each
 * drawString call in renderLabels gets its colour from ContainerTheme.label. ContainerTheme.slot
 * runs before each slot's own drawing. Because remap is false, the targets must match the method
 * names and descriptors exactly as written.
 */
package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.client.ui.ContainerTheme;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws container screens with the story theme: panel over the background, themed labels and slots. */
@Mixin(value = AbstractContainerScreen.class, remap = false)
public abstract class ContainerThemeMixin {
    /**
     * Read at each call, so the panel follows the screen's current image rectangle.
     */
    @Shadow protected int leftPos;
    @Shadow protected int topPos;
    @Shadow protected int imageWidth;
    @Shadow protected int imageHeight;

    /**
     * At RETURN, so the panel is drawn after the background and not hidden by it.
     */
    @Inject(method = "renderBackground(Lnet/minecraft/client/gui/GuiGraphics;IIF)V", at = @At("RETURN"))
    private void npcplus$panel(GuiGraphics g, int mouseX, int mouseY, float partial, CallbackInfo ci) {
        // The double cast lets the mixin pass itself as the screen it is applied to.
        ContainerTheme.panel(g, (AbstractContainerScreen<?>) (Object) this, leftPos, topPos, imageWidth, imageHeight);
    }

    @Redirect(method = "renderLabels(Lnet/minecraft/client/gui/GuiGraphics;II)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)I"))
    private int npcplus$label(GuiGraphics g, Font font, Component text, int x, int y, int color, boolean shadow) {
        // Only the colour is swapped; the call's result is returned, as renderLabels expects.
        return g.drawString(font, text, x, y, ContainerTheme.label(color), shadow);
    }

    /**
     * The hook does not cancel, so the vanilla slot drawing still runs after the themed one.
     */
    @Inject(method = "renderSlot(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/world/inventory/Slot;)V", at = @At("HEAD"))
    private void npcplus$slot(GuiGraphics g, Slot slot, CallbackInfo ci) {
        ContainerTheme.slot(g, slot);
    }
}
