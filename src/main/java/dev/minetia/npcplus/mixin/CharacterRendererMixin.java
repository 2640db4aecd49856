/*
 * Hooks the start of EntityRenderDispatcher.getRenderer so that CharacterRenderers.renderer is
 * asked first, and a renderer it returns ends the lookup.
 */
package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.client.character.CharacterRenderers;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Draws the campaign characters with their GeckoLib models: the renderer lookup returns theirs when there is one. */
@Mixin(EntityRenderDispatcher.class)
public abstract class CharacterRendererMixin {
    @Inject(method = "getRenderer", at = @At("HEAD"), cancellable = true)
    private void npcplus$character(Entity entity, CallbackInfoReturnable<EntityRenderer<?>> cir) {
        EntityRenderer<?> renderer = CharacterRenderers.renderer(entity);
        // A null result lets the vanilla lookup run, so entities without a character renderer draw
        // as before.
        if (renderer != null) cir.setReturnValue(renderer);
    }
}
