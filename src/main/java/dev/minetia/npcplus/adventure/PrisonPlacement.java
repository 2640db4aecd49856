/*
 * Chooses and reserves land for the prison, keeping all search progress in campaign world
 * variables and flags so the work can be spread over many calls. The caller invokes find
 * repeatedly. It first tries a rescue-outpost site through MissionSites. Otherwise it tests one
 * candidate plot per call on rings around the settlement centre, advancing a stored index whenever
 * a plot is rejected. A chosen plot is saved as prison_x/y/z, and its footprint plus a one-block
 * margin is marked protected in the village plan. status turns the same stored state into a
 * player-facing message.
 */
package dev.minetia.npcplus.adventure;

import dev.minetia.npcplus.story.CampaignState;
import dev.minetia.npcplus.world.HouseProtection;
import dev.minetia.npcplus.world.VillageChunkQueue;
import dev.minetia.npcplus.world.VillagePlan;
import dev.minetia.npcplus.world.VillageSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** Finds the land for the prison before construction. */
public final class PrisonPlacement {
    /**
     * Indexed by candidate / ANGLES, so candidates 0–31 all use radius 100, candidates 32–63 use
     * 116, and so on; the rings are tried in this listed order, not sorted by size.
     */
    private static final int[] RADII = {100, 116, 84, 132, 148, 164};
    private static final int ANGLES = 32;
    /**
     * 6 radii × 32 angles = 192 candidates per pass.
     */
    private static final int LIMIT = RADII.length * ANGLES;
    /**
     * The plot footprint is WIDTH along x by DEPTH along z, and HEIGHT blocks must be clear above
     * the highest ground column.
     */
    private static final int WIDTH = 17;
    private static final int DEPTH = 11;
    private static final int HEIGHT = 8;
    /**
     * Indexed by the obstacle code stored through reason(); status clamps the code into this range
     * before looking it up.
     */
    private static final String[] REASONS = {
            "preparando la búsqueda",
            "esperando terreno cargado",
            "la parcela cruza una zona reservada o protegida",
            "el desnivel supera 8 bloques",
            "no hay suelo natural seco",
            "hay una construcción u obstáculo en la parcela",
            "la parcela cruza el límite del mundo",
            "esperando a que los jugadores se aparten de la obra"
    };

    private PrisonPlacement() {}

    /**
     * Search may start only once a settlement exists, Moro's stage-1 house is recorded, and the
     * village plan is home-ready, terminal or blocked.
     */
    public static boolean ready(MinecraftServer server) {
        CampaignState state = AdventureWorld.state(server);
        VillagePlan plan = VillageSavedData.get(server).plan;
        return state.settlement() != null
                && state.structures().contains("moro_house_stage_1")
                && (plan.homeReady || plan.terminal() || plan.stage == VillagePlan.Stage.BLOCKED);
    }

    public static void initialize(MinecraftServer server) {
        CampaignState state = AdventureWorld.state(server);
        // One-time migration: below version 2 the candidate cursor and retry timer are reset,
        // unless a site is already chosen or built. The version is then raised so the reset never
        // repeats.
        if (state.worldVariable("prison_search_version") < 2L) {
            if (!state.worldFlag("prison_site_selected") && !state.worldFlag("prison_built")) {
                state.worldVariable("prison_candidate", 0L);
                state.worldVariable("prison_retry_at", 0L);
            }
            state.worldVariable("prison_search_version", 2L);
        }
        // reserve only sets bits that are still clear, so repeating this on every initialize
        // leaves the plan unchanged once it has been applied.
        if (state.worldFlag("prison_site_selected")) reserve(server, AdventureWorld.origin(server).getX(), AdventureWorld.origin(server).getZ());
    }

    /**
     * Leaves manual mode and, when no site exists yet, resumes the mission-site search and
     * restarts the ring search from candidate 0 with no pending retry or stored obstacle.
     */
    public static void request(MinecraftServer server) {
        CampaignState state = AdventureWorld.state(server);
        state.worldFlag("adventure_manual", false);
        initialize(server);
        if (!state.worldFlag("prison_built") && !state.worldFlag("prison_site_selected")) {
            MissionSites.resume(server, "rescate_viajeros");
            state.worldVariable("prison_retry_at", 0L); state.worldVariable("prison_last_obstacle", 0L);
            state.worldVariable("prison_candidate", 0L);
        }
    }

    public static void reason(MinecraftServer server, int code) {
        AdventureWorld.state(server).worldVariable("prison_last_obstacle", code);
    }

    /**
     * Returns true once a site is selected; false means "call again later", either while waiting
     * for chunks or retry time, or after one candidate was rejected.
     */
    public static boolean find(MinecraftServer server, VillageChunkQueue chunks) {
        CampaignState state = AdventureWorld.state(server);
        if (state.worldFlag("prison_site_selected")) return true;
        // The outpost route is taken only before any prison building progress exists. The stored
        // prison x is shifted 8 blocks from the mission site's corner.
        if (state.worldVariable("prison_build_cursor") == 0L && RescueOutpost.available(server)) {
            BlockPos at = MissionSites.find(server, "rescate_viajeros", 34, 39, 16, chunks);
            if (at == null) { reason(server, 1); return false; }
            state.worldVariable("prison_x", at.getX() + 8); state.worldVariable("prison_y", at.getY());
            state.worldVariable("prison_z", at.getZ()); state.worldFlag("prison_site_selected", true);
            state.worldFlag("prison_has_outpost", true);
            reserve(server, at.getX() + 8, at.getZ()); return true;
        }
        int candidate = (int) state.worldVariable("prison_candidate");
        long now = server.overworld().getGameTime();
        // A pass is exhausted: release the pinned chunks and arm a 1200-tick timer (one minute at
        // 20 ticks per second). A stored 0 means no timer is set, and after expiry the search
        // restarts at candidate 0.
        if (candidate >= LIMIT) {
            chunks.releaseAll();
            long retry = state.worldVariable("prison_retry_at");
            if (retry == 0L) { state.worldVariable("prison_retry_at", now + 20L * 60L); return false; }
            if (now < retry) return false;
            state.worldVariable("prison_candidate", 0L);
            state.worldVariable("prison_retry_at", 0L);
            candidate = 0;
        }
        CampaignState.Site site = state.settlement();
        if (site == null) return false;
        // Angles step by 360/32 = 11.25°, plus a per-world offset of 0–359 whole degrees taken
        // from the seed. floorMod keeps the offset non-negative for negative seeds. Example:
        // candidate 33 gives ring 1 (radius 116) at 11.25° plus the offset.
        double angle = (candidate % ANGLES) * Math.PI * 2.0 / ANGLES
                + (Math.floorMod(server.overworld().getSeed(), 360) * Math.PI / 180.0);
        int cx = site.x() + site.width() / 2;
        int cz = site.z() + site.depth() / 2;
        int r = RADII[candidate / ANGLES];
        // Subtracting WIDTH/2 = 8 and DEPTH/2 = 5 centres the plot on the ring point.
        int x = cx + (int) Math.round(Math.cos(angle) * r) - WIDTH / 2;
        int z = cz + (int) Math.round(Math.sin(angle) * r) - DEPTH / 2;
        // The pinned area includes the same one-block margin that reserve protects. On failure the
        // candidate is not advanced, so the same plot is retried on the next call.
        if (!chunks.pinArea(x - 1, z - 1, WIDTH + 2, DEPTH + 2)) { reason(server, 1); return false; }

        ServerLevel level = server.overworld();
        VillagePlan plan = VillageSavedData.get(server).plan;
        // The extremes start inverted (high at the minimum, low at the maximum) so that the first
        // column sets both.
        int high = level.getMinBuildHeight(), low = level.getMaxBuildHeight();
        for (int dx = 0; dx < WIDTH; dx++) for (int dz = 0; dz < DEPTH; dz++) {
            if (!level.getWorldBorder().isWithinBounds(new BlockPos(x + dx, 0, z + dz))) { reject(server, chunks, candidate, 6); return false; }
            // A negative index means the column lies outside the plan, so it cannot be protected
            // there.
            int index = plan.index(x + dx, z + dz);
            if (index >= 0 && plan.protectedColumns.get(index)) { reject(server, chunks, candidate, 2); return false; }
            // Heightmap height minus one is the top solid, non-leaf block, which is the ground
            // level.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x + dx, z + dz) - 1;
            high = Math.max(high, y); low = Math.min(low, y);
        }
        // Rejects the plot if the height spread exceeds MAX_SLOPE, if the ground sits at the
        // bottom of the world, or if a HEIGHT-tall building on the highest column would reach the
        // build limit.
        if (high - low > RescueTerrain.MAX_SLOPE || high < level.getMinBuildHeight() + 1 || high + HEIGHT >= level.getMaxBuildHeight()) {
            reject(server, chunks, candidate, 3); return false;
        }
        for (int dx = 0; dx < WIDTH; dx++) for (int dz = 0; dz < DEPTH; dz++) {
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x + dx, z + dz) - 1;
            BlockPos floor = new BlockPos(x + dx, ground, z + dz);
            // The ground must be a natural, dry block, and the block above it must hold no fluid.
            if (!naturalGround(level.getBlockState(floor)) || !level.getBlockState(floor.above()).getFluidState().isEmpty()) {
                reject(server, chunks, candidate, 4); return false;
            }
            // Every column is scanned from its own ground up to high + HEIGHT − 1, so lower
            // columns are checked through the whole building height. The ground block itself is
            // exempt only from the obstacle test.
            for (int y = ground; y < high + HEIGHT; y++) {
                BlockPos at = new BlockPos(x + dx, y, z + dz);
                BlockState block = level.getBlockState(at);
                if (HouseProtection.contains(level, at)) { reject(server, chunks, candidate, 2); return false; }
                if (y > ground && (!block.getFluidState().isEmpty() || (!block.isAir() && !block.canBeReplaced()))) {
                    reject(server, chunks, candidate, 5); return false;
                }
                if (level.getBlockEntity(at) != null) { reject(server, chunks, candidate, 5); return false; }
            }
        }
        // prison_y is the highest ground column, so the building rests on the top of the plot.
        // Code 0 clears the last obstacle.
        state.worldVariable("prison_x", x); state.worldVariable("prison_y", high); state.worldVariable("prison_z", z);
        state.worldFlag("prison_site_selected", true); reason(server, 0); reserve(server, x, z); return true;
    }

    private static boolean naturalGround(BlockState block) {
        return block.getFluidState().isEmpty() && (block.is(BlockTags.DIRT) || block.is(BlockTags.BASE_STONE_OVERWORLD)
                || block.is(BlockTags.SAND) || block.is(Blocks.GRAVEL) || block.is(Blocks.CLAY) || block.is(Blocks.SNOW_BLOCK));
    }

    /**
     * Advances to the next candidate and unpins chunks so the next call can pin a new area.
     */
    private static void reject(MinecraftServer server, VillageChunkQueue chunks, int candidate, int reason) {
        AdventureWorld.state(server).worldVariable("prison_candidate", candidate + 1); reason(server, reason); chunks.releaseAll();
    }

    /**
     * Protects columns from −1 to WIDTH and −1 to DEPTH inclusive, which is 19 × 13, and marks the
     * data dirty only when at least one bit was newly set.
     */
    private static void reserve(MinecraftServer server, int x, int z) {
        VillageSavedData data = VillageSavedData.get(server); boolean changed = false;
        for (int dx = -1; dx <= WIDTH; dx++) for (int dz = -1; dz <= DEPTH; dz++) {
            int index = data.plan.index(x + dx, z + dz);
            if (index >= 0 && !data.plan.protectedColumns.get(index)) { data.plan.protectedColumns.set(index); changed = true; }
        }
        if (changed) data.setDirty();
    }

    /** Human-readable search status for /etapalotl. */
    public static String status(MinecraftServer server) {
        CampaignState state = AdventureWorld.state(server);
        // The outpost branch takes priority over all other states until the outpost is built.
        if (state.worldFlag("prison_has_outpost") && !state.worldFlag("prison_outpost_built")) return "Preparando el puesto de Kings and Monsters y su anexo de celdas. " + (state.worldVariable("prison_outpost_cursor") == 0L ? RescueTerrain.progress(server, "outpost", 884) : "Construyendo el puesto por partes; el progreso queda guardado.");
        if (!state.worldFlag("prison_site_selected") && state.worldVariables().containsKey("mission_site_rescate_viajeros_search_version")) return MissionSites.searchStatus(server, "rescate_viajeros");
        if (state.worldFlag("prison_built"))
            return "Prisión: " + AdventureWorld.origin(server).toShortString() + ". "
                    + (AdventureWorld.released(server) ? "El rescate ya está completado; se conserva el progreso."
                    : "ManuJake y Etapalotl aparecen cuando se carga esta zona.");
        if (AdventureWorld.manual(server))
            return "La prisión está en modo manual. /etapalotl generar activa la construcción automática; no reinicia el rescate.";
        if (!state.enabled()) return "La campaña está desactivada en este mundo.";
        if (!ready(server))
            return "Esperando la casa de Moro y su parcela inicial. No hace falta completar todo el claro.";
        int reason = (int) state.worldVariable("prison_last_obstacle");
        // Clamping maps any out-of-range code to the nearest valid entry instead of throwing.
        String detail = REASONS[Math.max(0, Math.min(REASONS.length - 1, reason))];
        // Progress is cursor × 100 / 1496, capped at 100. For example, a cursor of 748 shows 50 %.
        // Code 7 shows a request for players to step away from the build.
        if (state.worldFlag("prison_site_selected"))
            return "Construyendo en " + AdventureWorld.origin(server).toShortString() + ": "
                    + Math.min(100L, state.worldVariable("prison_build_cursor") * 100L
                    / 1496L) + " %. "
                    + (state.worldVariable("prison_build_cursor") == 0 && !state.worldFlag("rescue_terrain_prison_ready") ? RescueTerrain.progress(server, "prison", 187) : reason == 7 ? "Aléjate unos bloques de la obra para que continúe." : detail + ".");
        int candidate = (int) state.worldVariable("prison_candidate");
        // Shows a 1-based candidate number capped at LIMIT, or the retry message once a full pass
        // has failed.
        return candidate >= LIMIT
                ? "No se encontró una parcela segura en esta pasada. Se reintentará en un minuto de juego. "
                + "Último motivo: " + detail + ". /etapalotl generar reanuda la búsqueda ahora."
                : "Buscando parcela " + Math.min(LIMIT, candidate + 1) + "/" + LIMIT + ". Último estado: "
                + detail + ".";
    }
}
