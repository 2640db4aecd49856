/*
 * Post-processes dialogs on the server: when a player-specific copy of a Dialog is made,
 * campaign-gated options are stripped and the friendship and rescue story hooks adjust that copy;
 * when a dialog finishes reading its NBT, it is bound to CampaignGates.
 */
package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.adventure.AdventureWorld;
import dev.minetia.npcplus.adventure.RescueStory;
import dev.minetia.npcplus.story.CampaignGates;
import dev.minetia.npcplus.story.FriendshipReactions;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.controllers.data.Dialog;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Filters campaign dialog offers per player and binds campaign gates when dialogs load. */
@Mixin(value = Dialog.class, remap = false)
public abstract class CampaignDialogMixin {
    @Inject(method = "copy(Lnet/minecraft/world/entity/player/Player;)Lnoppes/npcs/controllers/data/Dialog;",
            at = @At("RETURN"))
    private void npcplus$filterOutgoing(Player player, CallbackInfoReturnable<Dialog> callback) {
        if (player instanceof ServerPlayer serverPlayer && callback.getReturnValue() != null) {
            // Only options of type 1 are filtered; one is removed if CampaignGates rejects its
            // target dialog, or if it points at RescueStory.LEAD once this player's adventure
            // state has the rescue_reward_claimed flag. Removing through values() edits the copy's
            // option map directly.
            callback.getReturnValue().options.values().removeIf(option -> option.optionType == 1
                    && (!CampaignGates.offer(serverPlayer, option.getDialog())
                    || option.dialogId == RescueStory.LEAD
                    && AdventureWorld.state(serverPlayer.getServer()).player(serverPlayer.getUUID())
                    .flag("rescue_reward_claimed")));
            // These run after filtering, so they see only the options this player can still pick.
            FriendshipReactions.dialog(serverPlayer, callback.getReturnValue());
            RescueStory.dialog(serverPlayer, callback.getReturnValue());
        }
    }

    @Inject(method = "readNBTPartial(Lnet/minecraft/core/HolderLookup$Provider;Lnet/minecraft/nbt/CompoundTag;)V",
            at = @At("TAIL"))
    private void npcplus$bind(HolderLookup.Provider registries, CompoundTag tag, CallbackInfo callback) {
        // Binding at TAIL means the dialog's fields have already been read from the tag.
        CampaignGates.bind((Dialog) (Object) this);
    }
}
