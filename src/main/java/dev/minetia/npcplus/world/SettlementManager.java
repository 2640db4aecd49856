/*
 * Drives settlement building from the server tick. It first finds and builds the main house near
 * the world spawn, then adds expansion plots around it once the village plan is terminal. Each job
 * is a Work record holding a SiteSurvey, which is advanced for about 1.5 ms per tick, checked
 * again over the whole footprint, and then pasted with a SkipUnchangedProcessor. All progress
 * lives in static fields tied to one MinecraftServer; a different server instance, a server stop
 * or retry resets them through clear(). The search index saved in CampaignState lets candidate
 * scanning resume where it stopped, and campaign flags and variables report each outcome.
 */
package dev.minetia.npcplus.world;

import com.mojang.logging.LogUtils;

import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;

import java.util.BitSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = "npcplus")
public final class SettlementManager {
    private static final Logger LOG = LogUtils.getLogger();
    public static final String HOUSE = "moro_house_stage_1";
    /**
     * Time budget for one survey step: 1_500_000 ns is 1.5 ms, checked through the deadline lambda
     * in tick.
     */
    private static final long SURVEY_NANOS = 1_500_000;
    /**
     * Server that the static state belongs to. tick compares it by identity and clears everything
     * when it changes, so jobs and rejections from an earlier server are dropped.
     */
    private static MinecraftServer owner;
    /**
     * Current job, or null when the next allowed tick must choose one; only one survey is in
     * progress at a time.
     */
    private static Work work;
    /**
     * Candidate indexes whose survey or recheck failed, which the spawn search skips. prepareHouse
     * empties it every 6000 ticks so that terrain which has changed can be tried again.
     */
    private static final BitSet rejected = new BitSet(SettlementGeometry.SEARCH_LIMIT);
    /**
     * Next candidate index to probe, kept in 0..SEARCH_LIMIT-1 by floorMod and by the modulo step
     * in prepareHouse.
     */
    private static int cursor;
    /**
     * Probes since the last chosen candidate or completed sweep; reaching SEARCH_LIMIT means a
     * full pass over all indexes.
     */
    private static int visited;
    /**
     * Plot index where prepareExpansion starts looking, advanced past the last plot chosen so
     * plots are tried in turn.
     */
    private static int plotCursor;
    /**
     * Server tick before which tick stops right after the preparation checks; it is set as a
     * backoff after waits, failures and placements.
     */
    private static long nextWork;
    private static long resetRejected;
    /**
     * Last seen value of the saved settlement_search_index. A mismatch means the stored value was
     * changed elsewhere, so the search restarts from it.
     */
    private static long observedIndex;
    private static String phase = "pendiente";
    private static String error = "";
    private SettlementManager(){}

    /**
     * Runs after every server tick; when the server stops, all static state is dropped.
     */
    @SubscribeEvent public static void serverTick(ServerTickEvent.Post event) { tick(event.getServer()); }
    @SubscribeEvent public static void serverStopped(ServerStoppedEvent event) { clear(); }

    /**
     * candidate is the search index under test, or -1 for a fixed house site or an expansion plot,
     * so only search candidates can enter the rejected set.
     */
    private record Work(String id, StructureTemplate template, int foundation, SiteSurvey survey, int candidate) {}
    /**
     * Advances at most one job per call: it syncs with the saved search index, waits for
     * VillageDirector, chooses a job when there is none, and runs a time-limited survey step. On
     * READY the footprint is checked again and the template is placed.
     */
    public static void tick(MinecraftServer server) {
        // First call for this server. floorMod keeps any stored value inside the search range; for
        // example, a stored 5 with a limit of 4 gives cursor 1.
        if (owner != server) {
            clear();
            owner = server;
            observedIndex = CampaignSavedData.get(server).state().worldVariable("settlement_search_index");
            cursor = Math.floorMod(observedIndex, SettlementGeometry.SEARCH_LIMIT);
        }
        CampaignState state = CampaignSavedData.get(server).state();
        // The stored index changed outside this class, for example when retry writes 0. The
        // current job and all search bookkeeping are abandoned and the search continues from the
        // new value.
        if (state.worldVariable("settlement_search_index") != observedIndex) {
            work = null; rejected.clear(); visited = 0; resetRejected = 0; nextWork = 0;
            observedIndex = state.worldVariable("settlement_search_index");
            cursor = Math.floorMod(observedIndex, SettlementGeometry.SEARCH_LIMIT);
        }
        if (!state.enabled()) return;
        try {
            // VillageDirector must finish its own preparation before any building; until then its
            // phase is shown.
            if (!VillageDirector.prepare(server)) { phase = VillageDirector.phase(); return; }
        } catch (Exception exception) {
            VillageDirector.failed(server);
            String message = exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage();
            // Logs only when the message differs from the last one, so a failure that repeats
            // every tick is logged once.
            if (!message.equals(error)) LOG.warn("[npcplus] Preparación automática pendiente: {}", message);
            state.worldFlag("estructura_error", true); error = message; phase = "preparación pendiente: " + message; return;
        }
        // Building needs at least one online player and waits until any backoff has expired.
        if (server.getPlayerList().getPlayers().isEmpty() || server.getTickCount() < nextWork) return;
        try {
            if (work == null) {
                // The main house comes first; expansion plots are considered only once the house
                // is recorded as built.
                if (!state.structures().contains(HOUSE)) prepareHouse(server, state);
                else prepareExpansion(server, state);
                if (work == null) return;
            }
            state.worldFlag("estructura_error", false); error = "";
            // The looser priority terrain check applies only to the house, and only once the
            // village plan reports the home ready.
            LoadedTerrain terrain = new LoadedTerrain(level(server),
                    HOUSE.equals(work.id) && VillageSavedData.get(server).plan.homeReady);
            long deadline = System.nanoTime() + SURVEY_NANOS;
            SiteSurvey.Result result = work.survey.step(terrain, () -> System.nanoTime() < deadline);
            phase = work.id + ": " + work.survey.phase();
            if (result == SiteSurvey.Result.WORKING) return;
            // Chunks under the site unloaded during the survey. The job is dropped and, after 20
            // ticks (one second at 20 ticks per second), a new candidate with loaded chunks is
            // chosen.
            if (result == SiteSurvey.Result.UNLOADED) { phase = "esperando chunks cargados cerca del spawn"; work = null; nextWork = server.getTickCount() + 20; return; }
            if (result == SiteSurvey.Result.REJECTED) {
                // A failed search candidate is marked rejected. A fixed house site or a plot
                // instead raises an obstruction flag and waits 200 ticks.
                if (work.candidate >= 0) reject(state, work.candidate);
                else { state.worldFlag(HOUSE.equals(work.id) ? "casa_moro_obstruida" : "parcela_obstruida", true); nextWork = server.getTickCount() + 200; }
                work = null; return;
            }
            // The survey ran across several ticks, so blocks may have changed; the whole footprint
            // is checked again in one pass right before placing.
            CampaignState.Site site = work.survey.site();
            Vec3i size = work.template.getSize();
            if (!SiteSurvey.revalidate(terrain, site, size.getY(), work.foundation)) {
                if (work.candidate >= 0) reject(state, work.candidate);
                work = null; nextWork = server.getTickCount() + 20; return;
            }
            // The first house site that passes becomes the permanent settlement anchor, which
            // later house attempts and all plot offsets use.
            if (HOUSE.equals(work.id) && state.settlement() == null) { state.settlement(site); state.worldVariable("asentamiento_radio", SettlementGeometry.RESERVATION_RADIUS); }
            if (place(level(server), work.template, site)) {
                state.placed(work.id);
                if (HOUSE.equals(work.id)) {
                    state.worldVariable("moro_house_height", size.getY());
                    HouseProtection.refresh(server);
                    state.worldFlag("casa_moro_lista", true); state.worldFlag("casa_moro_obstruida", false);
                    state.worldFlag("casa_moro_tamano_cambiado", false); state.worldFlag("asentamiento_sin_terreno", false);
                }
                state.worldFlag("parcela_obstruida", false); phase = "listo";
            } else phase = "colocación pendiente";
            // The job ends whether or not placement succeeded, and the next one waits 100 ticks.
            work = null; nextWork = server.getTickCount() + 100;
        } catch (Exception exception) {
            // The stack trace is logged only when entering the error state, not on every later
            // failure.
            if (!state.worldFlag("estructura_error")) LOG.error("[npcplus] No se pudo preparar el asentamiento", exception);
            state.worldFlag("estructura_error", true); error = exception.getMessage() == null ? "Error de estructura" : exception.getMessage();
            phase = "error de estructura"; work = null; nextWork = server.getTickCount() + 200;
        }
    }

    /**
     * Leaves work set to a house job, or sets a phase and a backoff. With a saved settlement the
     * house is surveyed only at that spot; otherwise up to 8 search candidates around spawn are
     * probed per call.
     */
    private static void prepareHouse(MinecraftServer server, CampaignState state) throws Exception {
        var house = CampaignStructures.get(server, HOUSE);
        if (house.isEmpty()) { state.worldFlag("casa_moro_pendiente", true); phase = "falta el archivo de la casa"; nextWork = server.getTickCount() + 200; return; }
        int foundation = CampaignStructures.foundationDepth(server, HOUSE);
        StructureTemplate template = house.get();
        Vec3i size = template.getSize();
        state.worldFlag("estructura_error", false); state.worldFlag("casa_moro_pendiente", false); error = "";
        CampaignState.Site site = state.settlement();
        if (site != null) {
            // A template whose width or depth no longer matches the saved footprint cannot reuse
            // it, so no job is created while the sizes differ.
            if (size.getX() != site.width() || size.getZ() != site.depth()) { state.worldFlag("casa_moro_tamano_cambiado", true); phase = "la casa cambió de tamaño"; nextWork = server.getTickCount() + 200; return; }
            work = new Work(HOUSE, template, foundation, new SiteSurvey(site.x(), site.z(), size.getX(), size.getY(), size.getZ(), foundation, site), -1);
            return;
        }
        // Every 6000 ticks (five minutes at 20 ticks per second) the rejected set is emptied so
        // spots that failed before are tried again.
        if (server.getTickCount() >= resetRejected) { rejected.clear(); resetRejected = server.getTickCount() + 6000; }
        LoadedTerrain terrain = new LoadedTerrain(level(server));
        BlockPos spawn = level(server).getSharedSpawnPos();
        for (int probes = 0; probes < 8; probes++) {
            // The index is read before the cursor advances; with cursor at SEARCH_LIMIT-1, that
            // index is used and cursor wraps to 0.
            int index = cursor; cursor = (cursor + 1) % SettlementGeometry.SEARCH_LIMIT; visited++;
            if (!rejected.get(index)) {
                var point = SettlementGeometry.candidate(spawn.getX(), spawn.getZ(), level(server).getSeed(), index);
                // The candidate point is the footprint centre, so the corner is shifted by half
                // the size with integer division: a 9 by 7 house at point (100, 50) gets corner
                // (96, 47).
                int x = point.x() - size.getX() / 2, z = point.z() - size.getZ() / 2;
                // Only candidates whose chunks are already loaded are surveyed; unloaded ones are
                // passed over without being rejected.
                if (terrain.loaded(x, z, size.getX(), size.getZ())) {
                    // Saving index + 1 lets a restart resume after this candidate. Setting
                    // observedIndex to the same value keeps tick from treating this write as an
                    // outside change.
                    state.worldVariable("settlement_search_index", index + 1); observedIndex = index + 1;
                    work = new Work(HOUSE, template, foundation, new SiteSurvey(x, z, size.getX(), size.getY(), size.getZ(), foundation), index);
                    visited = 0; return;
                }
            }
            // A full sweep found nothing usable. If every index is rejected the area is reported
            // as exhausted and retried after 1200 ticks; otherwise only unloaded chunks blocked
            // it, and it retries after 100.
            if (visited >= SettlementGeometry.SEARCH_LIMIT) {
                visited = 0; boolean exhausted = rejected.cardinality() == SettlementGeometry.SEARCH_LIMIT; state.worldFlag("asentamiento_sin_terreno", exhausted);
                phase = exhausted ? "no hay terreno libre y suficientemente plano" : "esperando chunks cargados cerca del spawn";
                nextWork = server.getTickCount() + (exhausted ? 1200 : 100); return;
            }
        }
        phase = "buscando cerca del spawn";
    }

    private static void reject(CampaignState state, int candidate) {
        rejected.set(candidate); state.worldVariable("settlement_candidates_checked", state.worldVariable("settlement_candidates_checked") + 1);
    }
    /**
     * Chooses the next enabled, unbuilt plot whose template exists and fits. Plot positions are
     * offsets from the house centre, and a plot is skipped if it overlaps the house or any built
     * plot, or if its chunks are not loaded.
     */
    private static void prepareExpansion(MinecraftServer server, CampaignState state) throws Exception {
        // Expansion waits until the village plan is terminal, showing VillageDirector's phase
        // meanwhile.
        if (!VillageSavedData.get(server).plan.terminal()) { phase = VillageDirector.phase(); nextWork = server.getTickCount() + 20; return; }
        CampaignState.Site anchor = state.settlement(); if (anchor == null) { phase = "falta la ubicación guardada"; nextWork = server.getTickCount() + 200; return; }
        for (int attempt = 0; attempt < SettlementGeometry.PLOTS.size(); attempt++) {
            int plotIndex = (plotCursor + attempt) % SettlementGeometry.PLOTS.size(); var plot = SettlementGeometry.PLOTS.get(plotIndex);
            if (!state.worldFlag(plot.flag()) || state.structures().contains(plot.id())) continue;
            var template = CampaignStructures.get(server, plot.id()); if (template.isEmpty()) continue;
            // The offset goes from the house centre to the plot centre: anchor x 100, width 10,
            // plot x 12 and template width 6 give x = 100 + 5 + 12 - 3 = 114.
            Vec3i size = template.get().getSize(); int x = anchor.x() + anchor.width() / 2 + plot.x() - size.getX() / 2, z = anchor.z() + anchor.depth() / 2 + plot.z() - size.getZ() / 2;
            if (SettlementGeometry.overlaps(x, z, size.getX(), size.getZ(), anchor)) continue;
            boolean collision = false;
            for (var other : SettlementGeometry.PLOTS) {
                if (other.id().equals(plot.id()) || !state.structures().contains(other.id())) continue;
                var existing = CampaignStructures.get(server, other.id());
                // A built plot whose template can no longer be loaded has an unknown footprint, so
                // the candidate is treated as colliding.
                if (existing.isEmpty()) { collision = true; break; }
                Vec3i s = existing.get().getSize();
                // Built plots' footprints are recomputed from their current templates with the
                // same offset rule, not read from saved state.
                CampaignState.Site previous = new CampaignState.Site(anchor.x() + anchor.width() / 2 + other.x() - s.getX() / 2, anchor.y(), anchor.z() + anchor.depth() / 2 + other.z() - s.getZ() / 2, s.getX(), s.getZ());
                if (SettlementGeometry.overlaps(x, z, size.getX(), size.getZ(), previous)) { collision = true; break; }
            }
            if (collision || !new LoadedTerrain(level(server)).loaded(x, z, size.getX(), size.getZ())) continue;
            // The next search starts after this plot, so plots are chosen in turn.
            plotCursor = (plotIndex + 1) % SettlementGeometry.PLOTS.size();
            // Plots use foundation 0 and candidate -1, so their failures never touch the rejected
            // set.
            work = new Work(plot.id(), template.get(), 0, new SiteSurvey(x, z, size.getX(), size.getY(), size.getZ(), 0), -1); return;
        }
        // No enabled plot was both unbuilt and placeable this round; the check repeats after 100
        // ticks.
        phase = "listo"; nextWork = server.getTickCount() + 100;
    }

    public static String phase() { return phase; }
    public static String error() { return error; }
    /**
     * Resets VillageDirector and local state, then writes search index 0. owner is set here so the
     * next tick does not clear again, and observedIndex is 0 after clear, matching the written 0,
     * so the search starts at candidate 0.
     */
    public static void retry(MinecraftServer server) {
        VillageDirector.retry(server);
        clear();
        owner = server;
        CampaignSavedData.get(server).state().worldVariable("settlement_search_index", 0L);
        CampaignSavedData.get(server).state().worldFlag("asentamiento_sin_terreno", false);
    }
    public static void clear() { owner = null; work = null; rejected.clear(); plotCursor = visited = cursor = 0; observedIndex = resetRejected = nextWork = 0; phase = "pendiente"; error = ""; }
    /**
     * False for a null site; otherwise true only when every chunk under the site, plus a one-block
     * margin, is loaded.
     */
    public static boolean homeLoaded(MinecraftServer server, CampaignState.Site site) {
        return site != null && new LoadedTerrain(level(server)).loaded(site.x(), site.z(), site.width(), site.depth());
    }

    private static ServerLevel level(MinecraftServer server) {
        return server.overworld();
    }

    /**
     * Terrain view that reads only chunks already in memory through getChunkNow, so surveys do not
     * request chunk loading. priority switches clearColumn to a looser check that rejects only
     * HARD cells.
     */
    private record LoadedTerrain(ServerLevel level, boolean priority) implements SiteSurvey.Terrain {
        LoadedTerrain(ServerLevel level) {
            this(level, false);
        }

        /**
         * Shifting by 4 maps block to chunk coordinates (16 blocks per chunk); the result is null
         * when that chunk is not loaded.
         */
        private LevelChunk chunk(int x, int z) { return level.getChunkSource().getChunkNow(x >> 4, z >> 4); }

        public boolean loaded(int x, int z, int width, int depth) {
            // Covers the area widened by one block on each side; x 14 with width 4 spans chunk
            // columns 13>>4 = 0 to 18>>4 = 1.
            for (int cx = (x - 1) >> 4; cx <= (x + width) >> 4; cx++)
                for (int cz = (z - 1) >> 4; cz <= (z + depth) >> 4; cz++)
                    if (level.getChunkSource().getChunkNow(cx, cz) == null) return false;
            return true;
        }

        public int groundHeight(int x, int z) {
            // Uses the heightmap that ignores leaves, so tree canopies do not count as ground; x &
            // 15 and z & 15 are the positions inside the chunk.
            return chunk(x, z).getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15);
        }

        /**
         * Ground qualifies only inside the world border, without fluid, as one of the natural
         * blocks, and with a sturdy top face.
         */
        public boolean suitableGround(int x, int y, int z) {
            BlockPos pos = new BlockPos(x, y, z); BlockState block = chunk(x, z).getBlockState(pos);
            return level.getWorldBorder().isWithinBounds(pos) && block.getFluidState().isEmpty()
                    && natural(block) && block.isFaceSturdy(level, pos, Direction.UP);
        }

        public boolean clearColumn(int x, int y, int z, int height, int foundation) {
            LevelChunk chunk = chunk(x, z); if (chunk == null) return false;
            BlockPos floor = new BlockPos(x, y, z); BlockState bottom = chunk.getBlockState(floor);
            // Priority mode checks only the world border and that no cell across the building's
            // height is HARD; the natural-floor, fluid and block entity rules are skipped.
            if (priority) {
                if (!level.getWorldBorder().isWithinBounds(floor)) return false;
                for (int py = y; py < y + height; py++) if (VillageDirector.classify(chunk.getBlockState(new BlockPos(x, py, z))) == VillagePlan.Cell.HARD) return false;
                return true;
            }
            if (!level.getWorldBorder().isWithinBounds(floor) || !natural(bottom) || bottom.hasBlockEntity()
                    || !bottom.getFluidState().isEmpty() || chunk.getBlockEntity(floor, LevelChunk.EntityCreationType.CHECK) != null) return false;
            // Scanning stops at the world surface, since the column above it is empty, and never
            // goes past y + height.
            int top = Math.min(y + height, chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15));
            for (int py = y + 1; py <= top; py++) {
                BlockPos pos = new BlockPos(x, py, z); BlockState block = chunk.getBlockState(pos);
                if (!block.getFluidState().isEmpty() || block.hasBlockEntity()
                        || chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.CHECK) != null) return false;
                // Within the foundation depth, natural blocks may remain; above it only air or
                // replaceable blocks pass. With foundation 2, y+1 and y+2 may be dirt, but y+3
                // must be air or replaceable.
                if (py - y <= foundation ? !natural(block) && !block.isAir() && !block.canBeReplaced()
                        : !block.isAir() && !block.canBeReplaced()) return false;
            }
            return true;
        }

        public int minY() { return level.getMinBuildHeight(); }
        public int maxY() { return level.getMaxBuildHeight(); }
    }

    private static CampaignState.Site ground(ServerLevel level, int x, int z, Vec3i size) { return ground(level, x, z, size, 0); }

    private static CampaignState.Site ground(ServerLevel level, int x, int z, Vec3i size, int foundation) {
        SiteSurvey survey = new SiteSurvey(x, z, size.getX(), size.getY(), size.getZ(), foundation);
        LoadedTerrain terrain = new LoadedTerrain(level);
        SiteSurvey.Result result;
        do result = survey.step(terrain, () -> true); while (result == SiteSurvey.Result.WORKING);
        return result == SiteSurvey.Result.READY ? survey.site() : null;
    }
    /**
     * Natural ground is dirt, sand or base overworld stone by tag, or one of four listed blocks.
     */
    private static boolean natural(BlockState block) {
        return block.is(BlockTags.DIRT) || block.is(BlockTags.SAND) || block.is(BlockTags.BASE_STONE_OVERWORLD)
                || block.is(Blocks.GRAVEL) || block.is(Blocks.SNOW_BLOCK) || block.is(Blocks.MOSS_BLOCK) || block.is(Blocks.MUD);
    }
    private static boolean clear(ServerLevel level, CampaignState.Site site, int height) { return clear(level, site, height, 0); }

    private static boolean clear(ServerLevel level, CampaignState.Site site, int height, int foundation) {
        return SiteSurvey.revalidate(new LoadedTerrain(level), site, height, foundation);
    }

    /**
     * Pastes the template at the site corner without entities, dropping structure blocks and any
     * block already identical in the world. Flag 3 notifies neighbours and clients. The skip and
     * write counts are stored only when placement succeeds.
     */
    private static boolean place(ServerLevel level, StructureTemplate template, CampaignState.Site site) {
        BlockPos origin = new BlockPos(site.x(), site.y(), site.z());
        SkipUnchangedProcessor skip = new SkipUnchangedProcessor();
        var settings = new StructurePlaceSettings().setIgnoreEntities(true)
                .addProcessor(BlockIgnoreProcessor.STRUCTURE_BLOCK).addProcessor(skip);
        boolean placed = template.placeInWorld(level, origin, origin, settings, level.random, 3);
        if (placed) {
            CampaignState state = CampaignSavedData.get(level.getServer()).state();
            state.worldVariable("settlement_last_blocks_skipped", skip.skipped());
            state.worldVariable("settlement_last_blocks_written", skip.written());
        }
        return placed;
    }
}
