/*
 * Narrows native Availability.isAvailable results with campaign rules: the hook runs after the
 * original check and can only turn true into false, never grant access.
 */
package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.story.CampaignGates;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.controllers.data.Availability;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Applies campaign requirements on top of native availability checks. */
@Mixin(value = Availability.class, remap = false)
public abstract class CampaignAvailabilityMixin {
    @Inject(method = "isAvailable(Lnet/minecraft/world/entity/player/Player;)Z",
            at = @At("RETURN"), cancellable = true)
    private void npcplus$requirements(Player player, CallbackInfoReturnable<Boolean> callback) {
        // Only a positive result for a server-side player is re-checked, so client calls and
        // already-denied checks keep their native value; CampaignGates.availability receives this
        // Availability instance itself.
        if (Boolean.TRUE.equals(callback.getReturnValue()) && player instanceof ServerPlayer serverPlayer
                && !CampaignGates.availability(serverPlayer, (Availability) (Object) this)) {
            callback.setReturnValue(false);
        }
    }
}
