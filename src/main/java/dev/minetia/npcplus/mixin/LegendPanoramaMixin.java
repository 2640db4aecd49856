package dev.minetia.npcplus.mixin;

import com.mojang.blaze3d.platform.Window;

import dev.minetia.npcplus.client.ui.LegendMenu;
import dev.minetia.npcplus.client.ui.LegendScene;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Title screen: draws the Legend scene in place of the vanilla panorama when the
 * Legend theme and its scene are enabled.
 */
@Mixin(TitleScreen.class)
public abstract class LegendPanoramaMixin {
    @Inject(method = "renderPanorama", at = @At("HEAD"), cancellable = true)
    private void npcplus$scene(GuiGraphics g, float delta, CallbackInfo ci) {
        // Both the Legend theme and its scene must be on; otherwise the vanilla panorama renders
        // as usual.
        if (!LegendMenu.active() || !LegendMenu.sceneEnabled()) return;
        Window w = Minecraft.getInstance().getWindow();
        // GUI-scaled dimensions match the coordinate space GuiGraphics draws in.
        LegendScene.draw(g, w.getGuiScaledWidth(), w.getGuiScaledHeight(), LegendMenu.animated());
        // The cancel comes after the scene is drawn, so the vanilla panorama is skipped only when
        // the Legend scene has replaced it.
        ci.cancel();
    }
}
