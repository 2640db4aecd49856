/*
 * Intercepts the scripting API's startQuest before it runs and cancels it when the wrapped entity
 * is a server player whom CampaignGates does not allow that quest id.
 */
package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.story.CampaignGates;

import net.minecraft.server.level.ServerPlayer;

import noppes.npcs.api.wrapper.PlayerWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blocks scripted quest starts before their native route opens.
 */
@Mixin(value = PlayerWrapper.class, remap = false)
public abstract class CampaignPlayerApiMixin {
    @Inject(method = "startQuest(I)V", at = @At("HEAD"), cancellable = true)
    private void npcplus$start(int id, CallbackInfo callback) {
        Object entity = ((PlayerWrapper) (Object) this).getMCEntity();
        // Cancelling at HEAD means none of the native start runs; non-server entities are never
        // blocked.
        if (entity instanceof ServerPlayer player && !CampaignGates.quest(player, id)) {
            callback.cancel();
        }
    }
}
