/*
 * Registers the map packets. Client requests and teleports run on the server thread via
 * enqueueWork, and received snapshots go to ClientMapData. A request is answered with one
 * snapshot: world id, dimension, spawn, campaign phase text, a progress percent and, when radar is
 * asked for, dots for nearby living entities. LAST keeps each player's last reply tick to throttle
 * replies; forget and clear remove entries.
 */
package dev.minetia.npcplus.map;

import dev.minetia.npcplus.client.ClientMapData;
import dev.minetia.npcplus.network.MapRequestPayload;
import dev.minetia.npcplus.network.MapSnapshotPayload;
import dev.minetia.npcplus.network.MapTeleportPayload;
import dev.minetia.npcplus.npc.UniqueNpcManager;
import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;
import dev.minetia.npcplus.world.SettlementManager;
import dev.minetia.npcplus.world.VillageDirector;
import dev.minetia.npcplus.world.VillagePlan;
import dev.minetia.npcplus.world.VillageSavedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import noppes.npcs.controllers.data.Faction;
import noppes.npcs.entity.EntityNPCInterface;

@EventBusSubscriber(modid = "npcplus", bus = EventBusSubscriber.Bus.MOD)
public final class MapNetwork {
    private static final Map<UUID, Long> LAST = new HashMap<>();

    private MapNetwork() {
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Version "1" channels marked optional, so peers without them can still connect.
        event.registrar("1").optional().playToServer(MapRequestPayload.TYPE, MapRequestPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) MapNetwork.send(player, payload.radar());
                }));
        event.registrar("1").optional().playToServer(MapTeleportPayload.TYPE, MapTeleportPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) MarkerTeleport.request(player, payload);
                }));
        event.registrar("1").optional().playToClient(MapSnapshotPayload.TYPE, MapSnapshotPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientMapData.apply(payload)));
    }

    public static void forget(UUID player) {
        LAST.remove(player);
    }

    public static void clear() {
        LAST.clear();
    }

    private static void send(ServerPlayer player, boolean radar) {
        long now = player.getServer().getTickCount();
        // The -1000 default lets a first request through; requests at ticks 100 and 105 send only
        // once, since 5 < 10.
        if (now - LAST.getOrDefault(player.getUUID(), -1_000L) < 10) return;
        LAST.put(player.getUUID(), now);
        MinecraftServer server = player.getServer();
        ServerLevel level = player.serverLevel();
        CampaignState state = CampaignSavedData.get(server).state();
        VillageSavedData data = VillageSavedData.get(server);
        VillagePlan plan = data.plan;
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        boolean placed = state.structures().contains("moro_house_stage_1");
        // Phase priority: paused campaign, structure error flag, blocked plan problem, placed
        // house, then the director phase.
        String phase = !state.enabled() ? "Campaña pausada"
                : state.worldFlag("estructura_error") ? "Error: " + SettlementManager.error()
                : plan.stage == VillagePlan.Stage.BLOCKED ? plan.problem
                : placed ? (plan.terminal() ? "Casa y claro preparados" : "Casa colocada · " + VillageDirector.phase())
                : VillageDirector.phase();
        // 100 once the house is placed and the plan is terminal; otherwise each stage fills its
        // own band by cursor using integer division, for example SURVEY with cursor at half the
        // area gives 20 + 12 = 32.
        int percent = placed && plan.terminal() ? 100 : switch (plan.stage) {
            case SURVEY -> 20 + plan.cursor * 25 / plan.area();
            case VALIDATE -> 45 + plan.cursor * 20 / plan.area();
            case APPLY -> 65 + plan.cursor * 30 / plan.area();
            case COMPLETE -> 95;
            case HOME_SURVEY -> plan.cursor * 7 / 2600;
            case HOME_VALIDATE -> 7 + plan.cursor * 7 / 2600;
            case HOME_APPLY -> 14 + plan.cursor * 6 / 2600;
            case LEGACY -> 100;
            default -> 0;
        };
        ArrayList<MapSnapshotPayload.Dot> dots = new ArrayList<>();
        if (radar) {
            // Living entities within 128 blocks of the player's box, excluding the player, armor
            // stands, dead entities and those invisible to this player.
            for (Entity entity : level.getEntities(player, player.getBoundingBox().inflate(128),
                    candidate -> candidate instanceof LivingEntity && !(candidate instanceof ArmorStand)
                            && candidate.isAlive() && !candidate.isInvisibleTo(player))) {
            if (UniqueNpcManager.isMoro(entity)) continue;
            // At most 511 dots are sent per snapshot.
            if (dots.size() >= 511) break;
            // Aggression means a mob targeting any player, or a neutral mob angry at this player,
            // at all players, or at an online persistent anger target.
            boolean aggression = entity instanceof Mob m && m.getTarget() instanceof Player;
            boolean neutral = entity instanceof NeutralMob;
            if (entity instanceof NeutralMob neutralMob) {
                UUID anger = neutralMob.getPersistentAngerTarget();
                if (neutralMob.isAngryAt(player) || neutralMob.isAngryAtAllPlayers(level)
                        || anger != null && server.getPlayerList().getPlayer(anger) != null) {
                    aggression = true;
                }
            }
            boolean enemyRole = entity instanceof Enemy;
            // Los NPC con facción se clasifican por la actitud de su facción.
            if (entity instanceof EntityNPCInterface npc) {
                Faction faction = npc.getFaction();
                // A null faction counts as not hostile, and a faction NPC is neutral whenever it
                // is not hostile.
                enemyRole = faction != null && faction.isAggressiveToPlayer(player);
                neutral = !enemyRole;
            }
            // classify checks player, then aggression, then neutral, then the enemy role.
            byte kind = MapAttitude.classify(entity instanceof Player, aggression, neutral, enemyRole);
            dots.add(new MapSnapshotPayload.Dot(entity.getId(), entity.getX(), entity.getY(), entity.getZ(),
                    kind, entity.getDisplayName().getString()));
            }
        }
        // The spawn always comes from the overworld, even when the player is in another dimension.
        PacketDistributor.sendToPlayer(player, new MapSnapshotPayload(MapIdentityData.get(server).id,
                level.dimension().location().toString(), spawn.getX(), spawn.getZ(), false, 0, 0, 0, placed,
                phase, percent, dots));
    }
}
