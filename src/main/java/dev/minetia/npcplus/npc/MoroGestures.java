/*
 * Sends talk or idle gesture packets for the unique Moro NPC to nearby players who have the
 * CharacterActionPayload channel. Three triggers feed one send path: talk when dialog starts,
 * received on a client request, and a poll every 10 ticks that fires when a player first comes
 * within 5 blocks. Static collections keep the last send tick and the near state per NPC UUID, and
 * both are cleared when the server stops.
 */
package dev.minetia.npcplus.npc;

import dev.minetia.npcplus.network.CharacterActionPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;

@EventBusSubscriber(modid = "npcplus")
public final class MoroGestures {
    /**
     * Game tick of the last gesture sent per NPC. A missing entry counts as -1000, so the first
     * send passes either cooldown.
     */
    private static final Map<UUID, Long> last = new HashMap<>();
    private static final Set<UUID> near = new HashSet<>();

    public static void talk(EntityNPCInterface npc) { if (npc != null && UniqueNpcManager.isMoro(npc)) send(npc, true); }

    /**
     * Requests count only from players in the same level within 8 blocks (64 squared). A request
     * within 20 ticks of the last send is dropped. Otherwise the stored tick is removed, which
     * lets send skip its 200-tick idle cooldown.
     */
    public static void received(ServerPlayer player) {
        EntityCustomNpc npc = UniqueNpcManager.loaded(player.getServer());
        if (npc != null && npc.isAlive() && npc.level() == player.level() && !(player.distanceToSqr(npc) > 64.0)) {
            long tick = npc.level().getGameTime();
            if (tick - last.getOrDefault(npc.getUUID(), -1000L) < 20L) return;
            last.remove(npc.getUUID());
            send(npc, false);
        }
    }

    private static void send(EntityNPCInterface npc, boolean talk) {
        long tick = npc.level().getGameTime();
        // Talk gestures need 40 ticks since the last gesture and idle ones need 200; both kinds
        // record the tick they were sent.
        if (tick - last.getOrDefault(npc.getUUID(), -1000L) < (talk ? 40 : 200)) return;
        last.put(npc.getUUID(), tick);
        npc.getServer().getPlayerList().getPlayers().forEach(p -> {
            // Recipients must be in the NPC's level and within 64 blocks (4096 squared).
            if (p.level() == npc.level() && p.distanceToSqr(npc) < 4096.0 && NetworkRegistry.hasChannel(p.connection, CharacterActionPayload.TYPE.id())) PacketDistributor.sendToPlayer(p, new CharacterActionPayload(npc.getId(), npc.getUUID(), talk));
        });
    }

    @SubscribeEvent public static void tick(ServerTickEvent.Post e) {
        if (e.getServer().getTickCount() % 10 != 0) return;
        EntityCustomNpc npc = UniqueNpcManager.loaded(e.getServer());
        if (npc == null || !npc.isAlive()) return;
        Player p = npc.level().getNearestPlayer(npc, 5.0);
        boolean close = p != null && !p.isSpectator();
        // near.add returns true only when the NPC is not already marked near, so the idle gesture
        // fires once per approach, still subject to send's cooldown. Leaving the range clears the
        // mark so the next approach can fire again.
        if (close && near.add(npc.getUUID())) send(npc, false);
        else if (!close) near.remove(npc.getUUID());
    }

    @SubscribeEvent public static void stop(ServerStoppedEvent e) { last.clear(); near.clear(); }
}
