/*
 * Forces GameNarrator off: status queries always answer OFF and inactive, status changes are
 * dropped, and the status check instead writes OFF and a disabled hotkey into the client options
 * and saves them.
 */
package dev.minetia.npcplus.mixin;

import net.minecraft.client.GameNarrator;
import net.minecraft.client.Minecraft;
import net.minecraft.client.NarratorStatus;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keeps the in-game Narrator permanently disabled. */
@Mixin(GameNarrator.class)
public abstract class DisabledNarratorMixin {
    /**
     * Shadowed client reference, used only to reach its options.
     */
    @Shadow @Final
    private Minecraft minecraft;

    @Inject(method = "getStatus", at = @At("HEAD"), cancellable = true)
    private void npcplus$off(CallbackInfoReturnable<NarratorStatus> ci) {
        ci.setReturnValue(NarratorStatus.OFF);
    }

    @Inject(method = "isActive", at = @At("HEAD"), cancellable = true)
    private void npcplus$unavailable(CallbackInfoReturnable<Boolean> ci) {
        ci.setReturnValue(false);
    }

    @Inject(method = "updateNarratorStatus", at = @At("HEAD"), cancellable = true)
    private void npcplus$noToggleSpeech(NarratorStatus status, CallbackInfo ci) {
        // Cancelling here drops any requested status, so nothing the player toggles reaches the
        // narrator.
        ci.cancel();
    }

    @Inject(method = "checkStatus", at = @At("HEAD"), cancellable = true)
    private void npcplus$saveDisabled(boolean required, CallbackInfo ci) {
        minecraft.options.narrator().set(NarratorStatus.OFF);
        minecraft.options.narratorHotkey().set(false);
        // Saving persists OFF to the options file, so the setting stays off across restarts; the
        // required flag is ignored.
        minecraft.options.save();
        ci.cancel();
    }
}
