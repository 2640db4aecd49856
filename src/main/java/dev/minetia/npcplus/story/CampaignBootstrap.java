/*
 * Drives campaign startup from the server tick, using the decision from CampaignActivation. An
 * active campaign gets the current content revision installed once, a fresh world is started
 * automatically when a player is online, and a world with existing data is kept paused. Failures
 * are retried after 200 ticks and logged only when the message changes. The static owner, retry
 * tick and last error are reset when the server instance changes or stops.
 */
package dev.minetia.npcplus.story;

import com.mojang.logging.LogUtils;

import dev.minetia.npcplus.npc.CampaignContent;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "npcplus")
public final class CampaignBootstrap {
    private static MinecraftServer owner; private static long retryAt; private static String error = "";
    /**
     * Saved as a world flag after a successful install; an active world without a flag under this
     * exact name installs content again.
     */
    public static final String CONTENT_REVISION = "moro_content_116";
    private CampaignBootstrap() {}

    @SubscribeEvent public static void serverTick(ServerTickEvent.Post event) { tick(event.getServer()); }
    @SubscribeEvent public static void serverStopped(ServerStoppedEvent event) { clear(); }

    public static void tick(MinecraftServer server) {
        // Statics outlive a server, so a new server instance drops the previous one's retry tick
        // and error.
        if (owner != server) { clear(); owner = server; }
        CampaignState state = CampaignSavedData.get(server).state();
        CampaignActivation.Decision decision = CampaignActivation.decision(state);
        if (decision == CampaignActivation.Decision.ACTIVE) {
            state.worldFlag(CampaignActivation.INITIALIZED, true);
            // Needs the content flag unset, a player online and the retry delay elapsed.
            if (!state.worldFlag(CONTENT_REVISION) && server.getTickCount() >= retryAt && !server.getPlayerList().getPlayers().isEmpty()) {
                try {
                    CampaignContent.install(server);
                    if (!CampaignFiles.reload(server)) throw new IllegalStateException(CampaignFiles.error());
                    state.worldFlag(CONTENT_REVISION, true);
                    error = "";
                } catch (Exception ex) {
                    String message = ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage();
                    // Identical repeated failures are logged once, while each failure still pushes
                    // the next attempt 200 ticks ahead.
                    if (!message.equals(error)) LogUtils.getLogger().warn("[npcplus] Actualización de misiones pendiente: {}", message);
                    error = message; retryAt = server.getTickCount() + 200;
                }
            }
            return;
        }
        if (decision == CampaignActivation.Decision.KEEP_PAUSED) {
            // Runs every tick, setting the pause flags and enabled false again.
            CampaignActivation.paused(state); return;
        }
        if (server.getPlayerList().getPlayers().isEmpty() || server.getTickCount() < retryAt) return;
        try {
            start(server);
        } catch (Exception ex) {
            String message = ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage();
            if (!message.equals(error)) LogUtils.getLogger().warn("[npcplus] Inicio automático pendiente: {}", message);
            // ERROR is ignored by the earlier-progress check, so the next decision stays START and
            // the attempt repeats.
            error = message; state.worldFlag(CampaignActivation.ERROR, true); retryAt = server.getTickCount() + 200;
        }
    }

    /**
     * Throws if the content install or file reload fails, before any flag is set, leaving the
     * campaign unstarted. After that come the started flags and the content flag, and then each
     * online player is marked as a participant and passed to the progress tracker.
     */
    public static void start(MinecraftServer server) throws Exception {
        CampaignContent.install(server);
        if (!CampaignFiles.reload(server)) throw new IllegalStateException(CampaignFiles.error());
        CampaignActivation.started(CampaignSavedData.get(server).state());
        CampaignSavedData.get(server).state().worldFlag(CONTENT_REVISION, true);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            CampaignSavedData.get(server).state().player(player.getUUID()).flag("campaign_participant", true);
            CampaignProgressTracker.facts(player);
        }
        error = ""; retryAt = 0;
    }
    public static String error() { return error; }
    public static void clear() { owner = null; retryAt = 0; error = ""; }
}
