/*
 * Applied to two CustomNPC GUI base classes, it swaps the background blit inside render for a
 * gradient and two solid fills. These cover the blit's target rectangle, and the texture and its u
 * and v offsets are ignored.
 */
package dev.minetia.npcplus.mixin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.shared.client.gui.components.GuiBasic;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Replaces the background texture blit of CustomNPC panels with a gradient
 * fill and thin top and bottom lines in the same rectangle.
 */
@Mixin(value = {GuiBasic.class, GuiNPCInterface2.class}, remap = false)
public abstract class ThemeMixin {
    // With no ordinal set, this redirects every call of this blit overload inside render, not just
    // the first.
    @Redirect(method = "render",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lnet/minecraft/resources/ResourceLocation;IIIIII)V",
                    remap = false))
    private void npcplus$panel(final GuiGraphics g, final ResourceLocation texture,
                               final int x, final int y, final int u, final int v, final int w, final int h) {
        g.fillGradient(x, y, x + w, y + h, 0xE6E6EDF2, 0xDBBFCED9);
        // Two-pixel line along the top edge.
        g.fill(x, y, x + w, y + 2, 0xE535849A);
        // One-pixel line on the last row; fill treats y + h as exclusive.
        g.fill(x, y + h - 1, x + w, y + h, 0xA0638398);
    }
}
