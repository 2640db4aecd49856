/*
 * Cancels SplashRenderer.render at its start whenever LegendMenu.active() is true, so no splash
 * text is drawn; otherwise rendering proceeds unchanged.
 */
package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.client.ui.LegendMenu;

import net.minecraft.client.gui.components.SplashRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Title screen: suppress the splash text in the Legend theme. */
@Mixin(SplashRenderer.class)
public abstract class LegendSplashMixin {
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void npcplus$quietSplash(CallbackInfo ci) {
        // The check is made on each render call, so the splash returns as soon as the theme is
        // inactive.
        if (LegendMenu.active()) ci.cancel();
    }
}
