/*
 * Registers the network payloads both sides exchange and keeps each connected player's story
 * snapshot up to date. Five payloads go from server to client and two go from client to server.
 * Every handler defers its work onto the main thread through enqueueWork. sync builds a list of
 * flags from the campaign state and the player's progress, and sends a StorySnapshotPayload only
 * when it is forced or when the revision or the flags differ from what was last sent. The two
 * static maps hold what was last sent, and the nested Sync class fills them and clears them as the
 * server's lifecycle events fire.
 */
package dev.minetia.npcplus.network;

import dev.minetia.npcplus.adventure.CompanionDialogs;
import dev.minetia.npcplus.adventure.RescueStory;
import dev.minetia.npcplus.client.ClientCampaignData;
import dev.minetia.npcplus.client.character.CharacterRenderers;
import dev.minetia.npcplus.client.ui.CompanionDialogScreen;
import dev.minetia.npcplus.scene.EntryDirector;
import dev.minetia.npcplus.story.CampaignCondition;
import dev.minetia.npcplus.story.CampaignGates;
import dev.minetia.npcplus.story.CampaignProgressTracker;
import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignSequence;
import dev.minetia.npcplus.story.CampaignState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import noppes.npcs.controllers.DialogController;
import noppes.npcs.controllers.data.Dialog;

@EventBusSubscriber(modid = "npcplus", bus = EventBusSubscriber.Bus.MOD)
public final class CampaignNetworking {
    /**
     * Last campaign revision sent to each player, keyed by player UUID; sync reads it together
     * with FLAGGED to decide whether a resend can be skipped.
     */
    private static final Map<UUID, Long> SYNCED = new HashMap<>();
    /**
     * Immutable copy of the exact flag list last sent to each player.
     */
    private static final Map<UUID, List<String>> FLAGGED = new HashMap<>();

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload is registered under version "1" and marked optional, so a peer without the
        // channel can still connect; sync checks for the channel before sending because of this.
        event.registrar("1").optional()
                .playToClient(CompanionDialogPayload.TYPE, CompanionDialogPayload.CODEC,
                        (payload, context) -> context.enqueueWork(() -> CompanionDialogScreen.receive(payload)));
        event.registrar("1").optional()
                .playToServer(CompanionChoicePayload.TYPE, CompanionChoicePayload.CODEC,
                        (payload, context) -> context.enqueueWork(() -> {
                            // Only a ServerPlayer sender is passed on; any other context player is
                            // ignored.
                            if (context.player() instanceof ServerPlayer player) CompanionDialogs.choose(player, payload);
                        }));
        event.registrar("1").optional()
                .playToClient(CharacterActionPayload.TYPE, CharacterActionPayload.CODEC,
                        (payload, context) -> context.enqueueWork(() -> CharacterRenderers.action(
                                payload.entityId(),
                                payload.uuid(),
                                payload.talk() ? "talk" : "greet")));
        event.registrar("1").optional()
                .playToClient(StorySnapshotPayload.TYPE, StorySnapshotPayload.CODEC,
                        (payload, context) -> context.enqueueWork(() -> ClientCampaignData.apply(payload)));
        event.registrar("1").optional()
                .playToClient(OpenRecipeGuidePayload.TYPE, OpenRecipeGuidePayload.CODEC,
                        (payload, context) -> context.enqueueWork(ClientCampaignData::requestRecipeGuide));
        event.registrar("1").optional()
                .playToClient(StoryIntroPayload.TYPE, StoryIntroPayload.CODEC,
                        (payload, context) -> context.enqueueWork(ClientCampaignData::requestStoryIntro));
        event.registrar("1").optional()
                .playToServer(StoryIntroAckPayload.TYPE, StoryIntroAckPayload.CODEC,
                        (payload, context) -> context.enqueueWork(() -> {
                            // The client sends this acknowledgement after it has shown the intro
                            // requested by StoryIntroPayload.
                            if (context.player() instanceof ServerPlayer player) EntryDirector.acknowledge(player);
                        }));
    }

    /**
     * Sends a StorySnapshotPayload to the player; force skips the unchanged check, and login uses
     * it so a new session always receives a snapshot.
     */
    public static void sync(ServerPlayer player, boolean force) {
        CampaignState state = CampaignSavedData.get(player.getServer()).state();
        // Returns before any work when the client lacks the snapshot channel, so such a player
        // never gets cache entries.
        if (!NetworkRegistry.hasChannel(player.connection, StorySnapshotPayload.TYPE.id())) return;
        ArrayList<String> flags = new ArrayList<>();
        // When the campaign is disabled the flag list stays empty, but a snapshot with enabled
        // false is still sent.
        if (state.enabled()) {
            CampaignCondition.Facts facts = CampaignProgressTracker.facts(player);
            List<Integer> sequence = CampaignSequence.order();
            // This marker is always the first flag whenever the campaign is enabled.
            flags.add("moro_sequence_ready");
            // The rescue offer is shown only while the player is eligible and has not yet stored
            // the rescue_reward_claimed flag.
            if (RescueStory.eligible(player) && !state.player(player.getUUID()).flag("rescue_reward_claimed")) flags.add("moro_rescue_offer");
            // A negative next means no quest is pending, so neither the visible nor the offer flag
            // for a quest is added.
            int next = CampaignSequence.next(facts);
            if (next >= 0) {
                flags.add("moro_visible_quest:" + next);
                // A missing controller or an unknown dialog id counts as no dialog, so the offer
                // flag is left out and no error occurs.
                Dialog dialog = DialogController.instance == null ? null
                        : DialogController.instance.dialogs.get(CampaignSequence.dialogForQuest(next));
                if (dialog != null && dialog.availability.isAvailable(player) && CampaignGates.offer(player, dialog)) {
                    flags.add("moro_offer_quest:" + next);
                }
            }
            // Every quest in the sequence order is listed. The player's own flags then follow in
            // sorted order, so the same set of flags produces an equal list each time it is
            // compared.
            for (int quest : sequence) flags.add("moro_sequence_quest:" + quest);
            // Se envían como mucho 256 marcas en total.
            flags.addAll(state.player(player.getUUID()).flags().stream().sorted()
                    .limit(256 - flags.size()).toList());
        }
        // The revision is read once, so the same value goes into the payload and into the
        // comparison.
        long revision = state.revision();
        // Long.valueOf(...).equals returns false when no entry exists, so a player's first sync
        // always sends. Example: the cached revision is 5 and the flags match, so nothing is sent;
        // if one flag is added at revision 5, the lists differ and a snapshot goes out.
        if (!force && Long.valueOf(revision).equals(SYNCED.get(player.getUUID())) && flags.equals(FLAGGED.get(player.getUUID()))) return;
        PacketDistributor.sendToPlayer(player, new StorySnapshotPayload(state.enabled(), state.chapter(), revision, flags));
        // The cache is updated only after sending, so a skipped call leaves it untouched.
        SYNCED.put(player.getUUID(), state.revision());
        // The list is stored as an immutable copy, so later changes to the working list cannot
        // alter what is compared next time.
        FLAGGED.put(player.getUUID(), List.copyOf(flags));
    }

    /**
     * The snapshot goes out at login, then once a second when it changed; the cache is dropped at logout
     * and server stop. These are game-bus events, so they live beside the mod-bus registration.
     */
    @EventBusSubscriber(modid = "npcplus")
    public static final class Sync {
        private Sync() {}

        /**
         * The player is forced here, so a rejoining client receives a snapshot even when its cache
         * entries still match.
         */
        @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) { if (event.getEntity() instanceof ServerPlayer p) sync(p, true); }
        @SubscribeEvent public static void tick(ServerTickEvent.Post event) {
            // Runs on every twentieth server tick: tick 40 triggers a sync and tick 41 does not.
            // Each online player gets a non-forced sync, which sends only what changed.
            if (event.getServer().getTickCount() % 20 == 0) event.getServer().getPlayerList().getPlayers().forEach(p -> sync(p, false));
        }
        /**
         * Dropping the entries means the next sync for this UUID counts as a first sync.
         */
        @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { forget(event.getEntity().getUUID()); }
        @SubscribeEvent public static void stopped(ServerStoppedEvent event) { clear(); }
    }

    /**
     * Removes the player from both maps together so the two caches never disagree about which
     * players they track.
     */
    public static void forget(UUID player) {
        SYNCED.remove(player);
        FLAGGED.remove(player);
    }

    /**
     * Empties both caches, so every player's next sync sends a snapshot.
     */
    public static void clear() {
        SYNCED.clear();
        FLAGGED.clear();
    }
}
