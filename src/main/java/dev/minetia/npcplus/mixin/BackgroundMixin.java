/*
 * Replaces the background pass of any screen that is a GuiBasic with a gradient fill, but only
 * while a client level exists; other screens, and GuiBasic screens with no world loaded, keep the
 * normal Screen.renderBackground.
 */
package dev.minetia.npcplus.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import noppes.npcs.shared.client.gui.components.GuiBasic;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives NPC editor screens a translucent gradient backdrop while a world is loaded.
 */
@Mixin(Screen.class)
public abstract class BackgroundMixin {
    @Inject(method = "renderBackground", at = @At("HEAD"), cancellable = true)
    private void npcplus$background(GuiGraphics g, int x, int y, float partialTick, CallbackInfo ci) {
        if ((Object) this instanceof GuiBasic screen && Minecraft.getInstance().level != null) {
            g.fillGradient(0, 0, screen.width, screen.height, 0x180B1620, 0x35101C28);
            // Cancelling at HEAD skips the vanilla background entirely, so the gradient is the
            // only backdrop drawn.
            ci.cancel();
        }
    }
}
