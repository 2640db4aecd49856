/*
 * Hooks CustomNPC's manual quest type so that, for quest ids MoroBossCampaign reports as managed,
 * the campaign decides readiness and performs delivery. Both hooks act only for server players, so
 * client-side players and unmanaged ids keep the normal quest logic.
 */
package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.story.MoroBossCampaign;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.quests.QuestManual;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets the Moro boss campaign decide completion and delivery of the quests it manages. */
@Mixin(value = QuestManual.class, remap = false)
public abstract class MoroBossQuestMixin {
    /**
     * Runs before the original check, and setting a return value cancels it, so the campaign's
     * answer fully replaces the stock result for managed quests.
     */
    @Inject(method = "isCompleted(Lnet/minecraft/world/entity/player/Player;)Z",
            at = @At("HEAD"), cancellable = true)
    private void npcplus$ready(final Player player, final CallbackInfoReturnable<Boolean> cir) {
        final int id = ((QuestManual) (Object) this).questId;
        if (player instanceof ServerPlayer sp && MoroBossCampaign.managed(id)) {
            cir.setReturnValue(MoroBossCampaign.mayComplete(sp, id));
        }
    }

    /**
     * Not cancellable, so deliver runs first and the original completion handling still follows
     * it.
     */
    @Inject(method = "handleComplete(Lnet/minecraft/world/entity/player/Player;)V", at = @At("HEAD"))
    private void npcplus$deliver(final Player player, final CallbackInfo ci) {
        final int id = ((QuestManual) (Object) this).questId;
        if (player instanceof ServerPlayer sp && MoroBossCampaign.managed(id)) MoroBossCampaign.deliver(sp, id);
    }
}
