/*
 * Hooks static PlayerQuestController entry points so native quests follow the campaign. Accepting
 * a quest syncs campaign data and notifies BossMaps; finishing a managed quest out of order is
 * cancelled at HEAD, while a finish that goes through is recorded in CampaignState at TAIL and may
 * fire one-time reactions. The active-quest journal and canQuestBeAccepted are narrowed, on the
 * server from tracked progress facts and on the client from ClientCampaignData.
 */
package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.adventure.RefugeMoments;
import dev.minetia.npcplus.client.ClientCampaignData;
import dev.minetia.npcplus.network.CampaignNetworking;
import dev.minetia.npcplus.npc.MoroGestures;
import dev.minetia.npcplus.recipe.RecipeGuideManager;
import dev.minetia.npcplus.story.BossMaps;
import dev.minetia.npcplus.story.CampaignCondition;
import dev.minetia.npcplus.story.CampaignGates;
import dev.minetia.npcplus.story.CampaignProgressTracker;
import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignSequence;
import dev.minetia.npcplus.story.CampaignState;

import java.util.Vector;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.controllers.PlayerQuestController;
import noppes.npcs.controllers.data.Quest;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keeps native quests in campaign order and updates campaign state when quests are accepted or finished. */
@Mixin(value = PlayerQuestController.class, remap = false)
public abstract class CampaignQuestMixin {
    @Inject(method = "addActiveQuest(Lnoppes/npcs/controllers/data/Quest;Lnet/minecraft/world/entity/player/Player;)V",
            at = @At("TAIL"))
    private static void npcplus$accepted(Quest quest, Player player, CallbackInfo callback) {
        // Nothing happens unless the campaign is enabled in the server's saved data.
        if (player instanceof ServerPlayer serverPlayer
                && CampaignSavedData.get(serverPlayer.getServer()).state().enabled()) {
            CampaignNetworking.sync(serverPlayer, true);
            BossMaps.accepted(serverPlayer, quest.id);
        }
    }


    @Inject(method = "setQuestFinished(Lnoppes/npcs/controllers/data/Quest;Lnet/minecraft/world/entity/player/Player;)V",
            at = @At("HEAD"), cancellable = true)
    private static void npcplus$finishInOrder(Quest quest, Player player, CallbackInfo callback) {
        // Only quests CampaignSequence manages are held back; because this cancels at HEAD, the
        // TAIL hook npcplus$finished below does not run for a blocked finish either.
        if (player instanceof ServerPlayer serverPlayer
                && CampaignSequence.managed(quest.id) && !CampaignGates.quest(serverPlayer, quest.id)) {
            callback.cancel();
        }
    }

    @Inject(method = "getActiveQuests(Lnet/minecraft/world/entity/player/Player;)Ljava/util/Vector;",
            at = @At("RETURN"), cancellable = true)
    private static void npcplus$currentJournal(Player player, CallbackInfoReturnable<Vector<Quest>> callback) {
        Vector<Quest> result = callback.getReturnValue();
        if (result == null) {
            return;
        }
        // Filtering a copy leaves the Vector returned by the native method untouched.
        Vector<Quest> filtered = new Vector<>(result);
        if (player instanceof ServerPlayer serverPlayer) {
            // With the campaign disabled the method returns before setReturnValue, so the native
            // list is kept.
            if (!CampaignSavedData.get(serverPlayer.getServer()).state().enabled()) {
                return;
            }
            // Facts are computed once and shared by every permits check in the removeIf.
            CampaignCondition.Facts facts = CampaignProgressTracker.facts(serverPlayer);
            filtered.removeIf(q -> !CampaignSequence.permits(q.id, facts));
        } else {
            // Any non-server player, normally the client's own, is filtered by the visibility
            // ClientCampaignData holds.
            filtered.removeIf(q -> !ClientCampaignData.questVisible(q.id));
        }
        callback.setReturnValue(filtered);
    }

    @Inject(method = "canQuestBeAccepted(Lnet/minecraft/world/entity/player/Player;I)Z",
            at = @At("RETURN"), cancellable = true)
    private static void npcplus$accept(Player player, int id, CallbackInfoReturnable<Boolean> callback) {
        // Like the availability hooks, this can only veto a positive native answer.
        if (Boolean.TRUE.equals(callback.getReturnValue()) && player instanceof ServerPlayer serverPlayer
                && !CampaignGates.quest(serverPlayer, id)) {
            callback.setReturnValue(false);
        }
    }

    @Inject(method = "setQuestFinished(Lnoppes/npcs/controllers/data/Quest;Lnet/minecraft/world/entity/player/Player;)V",
            at = @At("TAIL"))
    private static void npcplus$finished(Quest quest, Player player, CallbackInfo callback) {
        if (player instanceof ServerPlayer serverPlayer) {
            CampaignState state = CampaignSavedData.get(serverPlayer.getServer()).state();
            if (state.enabled()) {
                // first is read before quest() records the id, so the reactions below fire only on
                // the first finish of each quest; repeat finishes still update recipes and sync.
                boolean first = !state.player(player.getUUID()).quests().contains(quest.id);
                state.player(player.getUUID()).quest(quest.id);
                if (first && quest.id == 710100) {
                    RefugeMoments.crownDelivered(serverPlayer);
                }
                if (first && CampaignSequence.managed(quest.id)) {
                    MoroGestures.received(serverPlayer);
                }
                RecipeGuideManager.questFinished(serverPlayer, quest.id);
                // The sync runs last so the client receives the state after every update above.
                CampaignNetworking.sync(serverPlayer, true);
            }
        }
    }
}
