/*
 * Finds a natural structure for each boss quest in the overworld and gives players a filled map
 * marked with its position. The tick handler runs at most once every 20 ticks. Each run first
 * hands out pending maps to players standing near the unique NPC, then advances a single shared
 * Search by one candidate chunk, so only one route is searched at a time and at most one chunk
 * load is in flight. The cursor, coordinates and per-route ready, missing and exhausted flags are
 * kept in the saved CampaignState under keys from key(), so searches resume after restarts.
 */
package dev.minetia.npcplus.story;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.logging.LogUtils;

import dev.minetia.npcplus.npc.UniqueNpcManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkResult;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.entity.EntityCustomNpc;

@EventBusSubscriber(modid = "npcplus")
public final class BossMaps {
    /**
     * One boss quest: the quest id that drives it, the word used as its subcommand, the boss name
     * shown in messages, the structure registry id parsed as a ResourceLocation, and a distance in
     * blocks from the origin inside which candidates are tried only after all farther ones.
     */
    public record Route(int quest, String key, String boss, String structure, int minimum) {}
    /**
     * Order matters: tick() starts searches in this order, one route at a time, and the status
     * command lists routes in it.
     */
    public static final List<Route> ROUTES = List.of(
            new Route(710100, "corona", "Ogre King", "kingsandmonsters:ogre_kings_fort", 800),
            new Route(710101, "hielo", "Skor", "block_factorys_bosses:yeti_hideout", 1600),
            new Route(710102, "diente", "Nerakyss", "block_factorys_bosses:kraken_ship", 2400),
            new Route(710103, "craneo", "Ashlord", "block_factorys_bosses:dragon_tower", 3200),
            new Route(710104, "eco", "Last of Deepslate", "archaion:ancient_keep", 4200),
            new Route(710105, "huevo", "Dragón del End", "minecraft:stronghold", 0)
    );

    /**
     * A chunk that may hold the structure, together with the placement that produced it, so tick()
     * can re-check it cheaply before loading anything.
     */
    private record Candidate(ChunkPos chunk, StructurePlacement placement) {}
    /**
     * Mutable progress of the one active search: candidates is the sorted queue, cursor the index
     * of the next one to check, and future the pending chunk load for the candidate at cursor, or
     * null when none is in flight.
     */
    private static final class Search {
        final Route route; final Holder<Structure> structure; final List<Candidate> candidates;
        int cursor; CompletableFuture<ChunkResult<ChunkAccess>> future;
        Search(Route r, Holder<Structure> s, List<Candidate> c, int cursor) { route = r; structure = s; candidates = c; this.cursor = cursor; }
    }
    /**
     * Null means tick() will pick the next unresolved route; it is also cleared on server stop and
     * by the reset command.
     */
    private static Search search;

    private static CampaignState state(MinecraftServer s) { return CampaignSavedData.get(s).state(); }
    /**
     * Prefix for all saved flags and variables of a route, e.g. quest 710100 gives
     * boss_map_710100_ready and boss_map_710100_cursor.
     */
    private static String key(Route r) { return "boss_map_" + r.quest; }
    private static Route route(int id) { return ROUTES.stream().filter(r -> r.quest == id).findFirst().orElse(null); }
    /**
     * Only marks the map as pending; the item itself is given by tick() once a location is ready
     * and the player stands near the NPC.
     */
    public static void accepted(ServerPlayer p, int quest) {
        Route r = route(quest); if (r == null) return;
        state(p.getServer()).player(p.getUUID()).flag(key(r) + "_pending", true);
        p.sendSystemMessage(Component.literal("Moro: Prepararé un mapa de " + r.boss + ". Si aún no lo tengo, vuelve a mi lado en un momento."));
    }

    /**
     * Search center: the campaign settlement if one is set, otherwise the overworld shared spawn.
     */
    private static BlockPos origin(MinecraftServer s) {
        CampaignState.Site h = state(s).settlement();
        return h == null ? s.overworld().getSharedSpawnPos() : new BlockPos(h.x(), h.y(), h.z());
    }

    /**
     * Builds the candidate queue for a route. Returns null after setting the route's missing flag
     * when the structure is not registered or no candidate is produced, so tick() skips that route
     * until the flag is cleared.
     */
    private static Search create(MinecraftServer server, Route r) {
        ServerLevel l = server.overworld();
        Registry<Structure> registry = l.registryAccess().registryOrThrow(Registries.STRUCTURE);
        Optional<Holder.Reference<Structure>> holder = registry.getHolder(ResourceLocation.parse(r.structure));
        if (holder.isEmpty()) { state(server).worldFlag(key(r) + "_missing", true); return null; }
        ChunkGeneratorStructureState gs = l.getChunkSource().getGeneratorState();
        BlockPos home = origin(server); ChunkPos hc = new ChunkPos(home);
        LinkedHashMap<Long, Candidate> all = new LinkedHashMap<>();
        for (StructurePlacement placement : gs.getPlacementsForStructure(holder.get())) {
            // Ring placements expose precomputed chunk positions, which are taken as they are.
            if (placement instanceof ConcentricRingsStructurePlacement ring) {
                List<ChunkPos> positions = gs.getRingPositionsFor(ring);
                if (positions != null) for (ChunkPos at : positions) all.put(at.toLong(), new Candidate(at, placement));
            }
            if (placement instanceof RandomSpreadStructurePlacement random) {
                int spacing = random.spacing();
                // Scan radius in placement cells aims at about 12000 blocks from home (spacing*16
                // blocks per cell) and is clamped to 12..64. E.g. spacing 32 gives 12000/512 = 23,
                // a 47×47 grid of 2209 cells, while spacing 80 gives 9, raised to 12.
                int radius = Math.min(64, Math.max(12, 12000 / (spacing * 16)));
                for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
                    // Each grid cell yields the one chunk where this placement could put a
                    // structure; it is only a potential spot, checked later by tick().
                    ChunkPos at = random.getPotentialStructureChunk(gs.getLevelSeed(), hc.x + dx * spacing, hc.z + dz * spacing);
                    // Keying by the packed chunk position drops duplicates across placements, and
                    // insertion order survives into the list.
                    if (l.getWorldBorder().isWithinBounds(at.getMiddleBlockPosition(64))) all.put(at.toLong(), new Candidate(at, placement));
                }
            }
        }
        ArrayList<Candidate> list = new ArrayList<>(all.values());
        // Candidates closer than the route's minimum distance are pushed to the end of the queue.
        list.sort(Comparator.<Candidate>comparingDouble(c -> {
            // Horizontal distance from home to the chunk's middle block. E.g. with minimum 800, a
            // chunk at 500 blocks sorts as 1000500, after one at 5000, and candidates inside the
            // minimum stay ordered by distance among themselves.
            double d = Math.hypot(c.chunk.getMiddleBlockX() - home.getX(), c.chunk.getMiddleBlockZ() - home.getZ());
            return d < r.minimum ? 1_000_000 + d : d;
        }));
        if (list.isEmpty()) { state(server).worldFlag(key(r) + "_missing", true); return null; }
        // The saved cursor is reused as an index into this rebuilt list, so resuming lands on the
        // same candidate only while origin, seed and placements produce the same list.
        return new Search(r, holder.get(), list, (int) state(server).worldVariable(key(r) + "_cursor"));
    }

    /**
     * True while the quest is among the player's active quests in the CustomNPCs player data.
     */
    private static boolean active(ServerPlayer p, Route r) { return PlayerData.get(p).questData.activeQuests.containsKey(r.quest); }
    /**
     * With replace false a player gets the map only once; replace true, used by the per-route
     * command, hands out another copy whenever the location is ready.
     */
    private static void gift(ServerPlayer p, Route r, boolean replace) {
        CampaignState st = state(p.getServer());
        CampaignState.PlayerProgress progress = st.player(p.getUUID());
        if (!st.worldFlag(key(r) + "_ready")) return;
        if (!replace && progress.flag(key(r) + "_received")) return;
        BlockPos at = new BlockPos((int) st.worldVariable(key(r) + "_x"), (int) st.worldVariable(key(r) + "_y"), (int) st.worldVariable(key(r) + "_z"));
        // Map at scale 3 centered on the stored x and z; the red X decoration marks the exact
        // target.
        ItemStack stack = MapItem.create(p.getServer().overworld(), at.getX(), at.getZ(), (byte) 3, true, true);
        MapItemSavedData.addTargetDecoration(stack, at, "npcplus_boss", MapDecorationTypes.RED_X);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Moro · " + r.boss));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal(r.quest == 710105 ? "La cruz indica la fortaleza: busca allí el portal al End." : "La cruz indica la estructura natural del encuentro."),
                Component.literal("Superficie · X " + at.getX() + " · Z " + at.getZ()),
                Component.literal(r.quest == 710104 ? "La fortaleza de Archaion está bajo tierra." : "El terreno se dibuja al explorar; el mapa no confirma que el boss siga vivo.")
        )));
        // Whatever does not fit stays in the stack and is dropped at the player's feet rather than
        // discarded; broadcastChanges then syncs the open container.
        p.getInventory().add(stack); if (!stack.isEmpty()) p.drop(stack, false); p.containerMenu.broadcastChanges();
        progress.flag(key(r) + "_received", true); progress.flag(key(r) + "_pending", false);
        p.sendSystemMessage(Component.literal("Moro: Tu mapa de " + r.boss + ". La cruz roja marca nuestro destino."));
    }

    @SubscribeEvent public static void tick(ServerTickEvent.Post e) {
        MinecraftServer server = e.getServer();
        // Skips all work unless this is a 20th tick with players online, the campaign is enabled
        // and a settlement exists.
        if ((server.getTickCount() % 20) != 0 || server.getPlayerList().getPlayers().isEmpty()) return;
        if (!state(server).enabled() || state(server).settlement() == null) return;
        CampaignState st = state(server); EntityCustomNpc moro = UniqueNpcManager.loaded(server);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) for (Route r : ROUTES)
            if (active(p, r) && !st.player(p.getUUID()).flag(key(r) + "_received")) {
                st.player(p.getUUID()).flag(key(r) + "_pending", true);
                // 64 is a squared distance, so delivery needs the NPC within 8 blocks in the same
                // level; if the location is not ready, gift() returns and the pending flag waits
                // for a later pass.
                if (moro != null && moro.level() == p.level() && p.distanceToSqr(moro) <= 64) gift(p, r, false);
            }
        // A pass that starts a search does no chunk work. Routes already ready, missing or
        // exhausted are skipped, and when create() returns null the loop tries the next route.
        if (search == null) {
            for (Route r : ROUTES) if (!st.worldFlag(key(r) + "_ready") && !st.worldFlag(key(r) + "_missing") && !st.worldFlag(key(r) + "_exhausted")) {
                search = create(server, r); if (search != null) break;
            }
            return;
        }
        // One candidate chunk is checked per step; the cursor is persisted so the search resumes after restarts.
        Search job = search; ServerLevel l = server.overworld();
        // While a load is in flight, each pass returns until it completes.
        if (job.future != null) {
            if (!job.future.isDone()) return;
            try {
                ChunkAccess chunk = job.future.join().orElse(null);
                // orElse(null) treats a failed chunk result as a chunk without the structure.
                StructureStart start = chunk == null ? null : chunk.getStartForStructure(job.structure.value());
                if (start != null && start.isValid()) {
                    BlockPos at = start.getBoundingBox().getCenter(); String k = key(job.route);
                    st.worldVariable(k + "_x", at.getX()); st.worldVariable(k + "_y", at.getY()); st.worldVariable(k + "_z", at.getZ());
                    // A valid start ends this route's search; the next pass picks another route.
                    st.worldFlag(k + "_ready", true); search = null; return;
                }
            } catch (Exception ex) { LogUtils.getLogger().warn("[npcplus] No se pudo comprobar un destino de {}", job.route.boss, ex); }
            // Reached when no valid start was found or the check threw; either way the candidate
            // is skipped and the advanced cursor is saved.
            job.future = null; job.cursor++; st.worldVariable(key(job.route) + "_cursor", job.cursor); return;
        }
        // All candidates were tried without a hit; the exhausted flag keeps the route from being
        // searched again until reset.
        if (job.cursor >= job.candidates.size()) { st.worldFlag(key(job.route) + "_exhausted", true); search = null; return; }
        Candidate c = job.candidates.get(job.cursor); ChunkGeneratorStructureState gs = l.getChunkSource().getGeneratorState();
        // The placement's own rules reject some candidates without any chunk load.
        if (!c.placement.isStructureChunk(gs, c.chunk.x, c.chunk.z)) { job.cursor++; st.worldVariable(key(job.route) + "_cursor", job.cursor); return; }
        ServerChunkCache cache = l.getChunkSource(); int x = c.chunk.x, z = c.chunk.z;
        // The chunk is generated only up to STRUCTURE_STARTS, which is enough to read structure
        // starts. thenCompose unwraps the nested future so later passes can poll it.
        job.future = CompletableFuture.supplyAsync(() -> cache.getChunkFuture(x, z, ChunkStatus.STRUCTURE_STARTS, true)).thenCompose(f -> f);
    }

    /**
     * The static search would otherwise carry over into the next server started in the same
     * process.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent e) { search = null; }

    @SubscribeEvent public static void commands(RegisterCommandsEvent e) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("cnpcplus");
        LiteralArgumentBuilder<CommandSourceStack> maps = Commands.literal("mapas");
        // Operators (permission 2) see every route; other players see only routes whose quest is
        // active or listed in their campaign quests.
        maps.then(Commands.literal("estado").executes(c -> { ServerPlayer p = c.getSource().getPlayerOrException(); CampaignState st = state(p.getServer());
            for (Route r : ROUTES) if (c.getSource().hasPermission(2) || active(p, r) || st.player(p.getUUID()).quests().contains(r.quest))
                p.sendSystemMessage(Component.literal(r.key + " · " + r.boss + ": " + (st.worldFlag(key(r) + "_ready") ? "X " + st.worldVariable(key(r) + "_x") + " Z " + st.worldVariable(key(r) + "_z") + " (superficie)" : st.worldFlag(key(r) + "_missing") ? "estructura no disponible en esta generación" : st.worldFlag(key(r) + "_exhausted") ? "sin resultado en el área de búsqueda" : "buscando por etapas")));
            return 1; }));
        // One subcommand per route key, e.g. /cnpcplus mapas corona, which reissues the map with
        // replace set.
        for (Route r : ROUTES) maps.then(Commands.literal(r.key).executes(c -> {
            ServerPlayer p = c.getSource().getPlayerOrException(); CampaignState st = state(p.getServer());
            if (!c.getSource().hasPermission(2) && !active(p, r) && !st.player(p.getUUID()).quests().contains(r.quest)) { p.sendSystemMessage(Component.literal("Moro te dará este mapa cuando llegues a su misión.")); return 0; }
            if (!st.worldFlag(key(r) + "_ready")) { p.sendSystemMessage(Component.literal("Moro aún está buscando esa estructura. Consulta /cnpcplus mapas estado.")); return 0; }
            gift(p, r, true); return 1; }));
        // Operator-only reset: clears missing and exhausted and zeroes every cursor, but keeps
        // ready flags and coordinates. Dropping the current search also discards any chunk load in
        // flight, so the next pass starts again from the first unresolved route.
        maps.then(Commands.literal("reintentar").requires(s -> s.hasPermission(2)).executes(c -> { CampaignState st = state(c.getSource().getServer());
            for (Route r : ROUTES) { st.worldFlag(key(r) + "_missing", false); st.worldFlag(key(r) + "_exhausted", false); st.worldVariable(key(r) + "_cursor", 0); }
            search = null; c.getSource().sendSystemMessage(Component.literal("Reiniciada la búsqueda pendiente. Los destinos ya encontrados se conservan.")); return 1; }));
        e.getDispatcher().register(root.then(maps));
    }
}
