/*
 * Decides whether a joining player is brand new and, if so, keeps their inventory empty until they
 * move at least 0.2 blocks, act or 40 ticks pass. It also sends the story intro payload until the
 * client acknowledges it. EntrySavedData holds the lasting per-world state: who has entered, who
 * has seen the intro and who asked to replay it. The two static maps hold per-session state only
 * and are emptied on logout and server stop. The intro checks run every 20 ticks and only while
 * the campaign state is enabled.
 */
package dev.minetia.npcplus.scene;

import dev.minetia.npcplus.network.StoryIntroPayload;
import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

@EventBusSubscriber(modid = "npcplus")
public final class EntryDirector {
    // Spawn position of a brand-new player; inventory is kept empty until they move, act or the tick passes.
    private record Arrival(double x, double y, double z, long until) {}
    /**
     * Keyed by player UUID; an entry lives from a fresh login until movement, any listed action,
     * the tick deadline, logout or server stop.
     */
    private static final Map<UUID, Arrival> ARRIVALS = new HashMap<>();
    /**
     * Server tick at which the intro was last sent to each player; presence also means an
     * acknowledgement is expected.
     */
    private static final Map<UUID, Long> INTRO_SENT = new HashMap<>();

    private EntryDirector() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Runs first so that a pending replay request clears the seen mark before the tick loop
        // checks it.
        EntrySavedData.get(player.getServer()).onLogin(player.getUUID());
        // Play time counts ticks, so zero means this player has never spent a tick in the world;
        // newArrival needs both this and no recorded entry to call them fresh.
        long played = player.getStats().getValue(Stats.CUSTOM, Stats.PLAY_TIME);
        if (EntrySavedData.get(player.getServer()).newArrival(player.getUUID(), played)) {
            clearInventory(player);
            // Deadline is the current tick plus 40; logging in at tick 1000 keeps clearing through
            // tick 1040 and stops at 1041.
            ARRIVALS.put(player.getUUID(), new Arrival(
                    player.getX(), player.getY(), player.getZ(),
                    player.getServer().getTickCount() + 40L));
        }
        // Dropping any stale send time lets the intro go out at the next 20-tick check instead of
        // waiting out the 200-tick spacing.
        INTRO_SENT.remove(player.getUUID());
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Registers /npcplus intro reiniciar at permission level 2; getPlayerOrException makes it
        // fail when not run by a player, and it only queues the replay for the next login.
        event.getDispatcher().register(Commands.literal("npcplus")
                .then(Commands.literal("intro").requires(c -> c.hasPermission(2))
                        .then(Commands.literal("reiniciar").executes(c -> {
                            ServerPlayer p = c.getSource().getPlayerOrException();
                            EntrySavedData.get(p.getServer()).replayNextLogin(p.getUUID());
                            p.sendSystemMessage(Component.literal("La introducción de la aventura aparecerá la próxima vez que entres en este mundo. Tu inventario y progreso se conservan."));
                            return 1;
                        }))));
    }

    /**
     * The cursor-held stack is not part of the inventory, so it is emptied separately; both menus
     * then push the emptied slots to the client.
     */
    private static void clearInventory(ServerPlayer player) {
        player.getInventory().clearContent();
        player.containerMenu.setCarried(ItemStack.EMPTY);
        player.containerMenu.broadcastChanges();
        player.inventoryMenu.broadcastChanges();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID id = player.getUUID();
            Arrival arrival = ARRIVALS.get(id);
            if (arrival != null) {
                // 0.04 is the squared distance, so the player must be more than 0.2 blocks from
                // the spawn point.
                boolean moved = player.distanceToSqr(arrival.x, arrival.y, arrival.z) > 0.04D;
                // The inventory is still cleared on the deadline tick itself and is only released
                // once the count passes it.
                if (moved || server.getTickCount() > arrival.until) ARRIVALS.remove(id);
                else clearInventory(player);
            }
            // Arrival handling above runs every tick; everything below runs once per 20 ticks.
            if (server.getTickCount() % 20 != 0) continue;
            var data = CampaignSavedData.get(server);
            if (!data.state().enabled()) continue;
            CampaignState state = data.state();
            // Once the intro is seen and the world flag is set, the trail hint flag is set once;
            // the flag check skips rewriting it.
            if (EntrySavedData.get(server).seen(id) && state.worldFlag("sendero_moro_listo")
                    && !state.player(id).flag("moro_trail_hint"))
                state.player(id).flag("moro_trail_hint", true);
            // The -1000 default lets an unsent player through; one sent at tick 400 is skipped
            // until tick 600.
            if (EntrySavedData.get(server).seen(id) || server.getTickCount() - INTRO_SENT.getOrDefault(id, -1000L) < 200L) continue;
            // Clients without the payload channel are never sent the intro, so they get no
            // INTRO_SENT entry and their acknowledge does nothing.
            if (NetworkRegistry.hasChannel(player.connection, StoryIntroPayload.TYPE.id())) {
                PacketDistributor.sendToPlayer(player, StoryIntroPayload.INSTANCE);
                INTRO_SENT.put(id, (long) server.getTickCount());
            }
        }
    }

    /**
     * Only server-side players count, so client-side copies of these events do not touch the map.
     */
    private static void active(Player player) {
        if (player instanceof ServerPlayer) ARRIVALS.remove(player.getUUID());
    }

    public static void interaction(PlayerInteractEvent event) { active(event.getEntity()); }
    /**
     * Highest priority ends the arrival before lower-priority handlers of the same event run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void interactEntity(PlayerInteractEvent.EntityInteract event) { interaction(event); }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void interactEntitySpecific(PlayerInteractEvent.EntityInteractSpecific event) { interaction(event); }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void rightClickBlock(PlayerInteractEvent.RightClickBlock event) { interaction(event); }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void rightClickItem(PlayerInteractEvent.RightClickItem event) { interaction(event); }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void leftClickBlock(PlayerInteractEvent.LeftClickBlock event) { interaction(event); }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void picked(ItemEntityPickupEvent.Pre event) { active(event.getPlayer()); }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void crafted(PlayerEvent.ItemCraftedEvent event) { active(event.getEntity()); }
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void smelted(PlayerEvent.ItemSmeltedEvent event) { active(event.getEntity()); }

    /**
     * Marks the intro seen only if it was sent this session; an acknowledge with no pending send
     * is ignored.
     */
    public static void acknowledge(ServerPlayer player) {
        if (INTRO_SENT.remove(player.getUUID()) != null)
            EntrySavedData.get(player.getServer()).acknowledge(player.getUUID());
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        ARRIVALS.remove(event.getEntity().getUUID());
        INTRO_SENT.remove(event.getEntity().getUUID());
    }

    /**
     * Static maps outlive one server instance in the same process, so they are emptied when it
     * stops.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { ARRIVALS.clear(); INTRO_SENT.clear(); }
}
