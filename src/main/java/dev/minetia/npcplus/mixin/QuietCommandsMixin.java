/*
 * Cancels sendSuccess at its head for every command source. The handler takes only the callback,
 * so it matches the method without reading any of its parameters.
 */
package dev.minetia.npcplus.mixin;

import net.minecraft.commands.CommandSourceStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses every command success message.
 * Failures are not touched.
 */
@Mixin(value = CommandSourceStack.class, remap = false)
public abstract class QuietCommandsMixin {
    @Inject(method = "sendSuccess", at = @At("HEAD"), cancellable = true)
    private void npcplus$quietSuccess(final CallbackInfo ci) {
        ci.cancel();
    }
}
