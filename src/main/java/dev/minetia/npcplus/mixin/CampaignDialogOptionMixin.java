/*
 * Re-checks a DialogOption's availability after the native check, hiding type-1 options that lead
 * to dialogs not currently offered. Server players are checked against CampaignGates; on the
 * client, visibility comes from ClientCampaignData keyed by the option's dialogId.
 */
package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.client.ClientCampaignData;
import dev.minetia.npcplus.story.CampaignGates;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.controllers.data.DialogOption;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hides dialog offers that are not active in the current campaign chapter. */
@Mixin(value = DialogOption.class, remap = false)
public abstract class CampaignDialogOptionMixin {
    @Inject(method = "isAvailable(Lnet/minecraft/world/entity/player/Player;)Z",
            at = @At("RETURN"), cancellable = true)
    private void npcplus$hideUnavailableOffers(Player player, CallbackInfoReturnable<Boolean> callback) {
        DialogOption option = (DialogOption) (Object) this;
        // Only an already-true result for a type-1 option is touched; other option types and
        // denials pass unchanged.
        if (Boolean.TRUE.equals(callback.getReturnValue()) && option.optionType == 1) {
            if (player instanceof ServerPlayer serverPlayer) {
                if (!CampaignGates.offer(serverPlayer, option.getDialog())) {
                    callback.setReturnValue(false);
                }
            } else if (player.level().isClientSide
                    && !ClientCampaignData.dialogOptionVisible(option.dialogId)) {
                callback.setReturnValue(false);
            }
        }
    }
}
