/*
 * Cancels VersionChecker.run at its head, so the checker's run body never executes, whichever
 * caller or thread starts it.
 */
package dev.minetia.npcplus.mixin;

import noppes.npcs.client.VersionChecker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips CustomNPC's version checker. */
@Mixin(value = VersionChecker.class, remap = false)
public abstract class QuietNpcWelcomeMixin {
    @Inject(method = "run()V", at = @At("HEAD"), cancellable = true)
    private void npcplus$quietArrival(final CallbackInfo callback) { callback.cancel(); }
}
