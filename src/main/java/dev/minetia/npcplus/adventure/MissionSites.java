/*
 * Chooses and remembers a rectangular ground area per named mission group, keeping all search
 * progress as campaign world variables and flags under "mission_site_<group>_". Each find call
 * works on one candidate position derived from a stored candidate counter: it rejects the
 * candidate cheaply when it is too close to the settlement or to another ready site, and otherwise
 * surveys its columns a slice at a time across calls. A rejection advances the counter, resets the
 * scan and stores a reason code that searchStatus reports. A finished survey stores the position
 * and size, sets the ready flag and protects the columns in the village plan, after which every
 * find variant just returns the stored position. null means the area is still loading, the scan is
 * unfinished, the candidate was rejected or the search is exhausted.
 */
package dev.minetia.npcplus.adventure;

import dev.minetia.npcplus.story.CampaignState;
import dev.minetia.npcplus.world.VillageChunkQueue;
import dev.minetia.npcplus.world.VillageSavedData;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Persistent placement memory for mission sites. */
public final class MissionSites {
    /** Search progress stored under an older version is reset by {@link #upgrade}. */
    private static final int SEARCH_VERSION = 3;
    /** Minimum candidate budget, and the amount each resume widens it by. */
    private static final int SEARCH_BATCH = 4_096;
    /**
     * Indexed by the stored reason code; searchStatus clamps out-of-range codes to the first or
     * last entry.
     */
    private static final String[] REASONS = {"leyendo terreno", "no hay suelo natural bajo la vegetación", "hay agua",
        "hay una construcción o un contenedor", "hay una zona protegida o reservada", "se alcanza el límite del mundo o de altura",
        "el desnivel supera ocho bloques"};

    private MissionSites() {}

    /**
     * Accepts only 1 to 40 lowercase letters, digits or underscores and throws otherwise.
     */
    private static String key(String group) {
        if (!group.matches("[a-z0-9_]{1,40}")) throw new IllegalArgumentException("Clave de misión inválida");
        return "mission_site_" + group + "_";
    }

    public static BlockPos selected(MinecraftServer server, String group) {
        String key = key(group); CampaignState state = AdventureWorld.state(server);
        // Coordinates are stored as longs and read back only once the ready flag is set.
        return state.worldFlag(key + "ready") ? new BlockPos((int) state.worldVariable(key + "x"),
            (int) state.worldVariable(key + "y"), (int) state.worldVariable(key + "z")) : null;
    }

    private static void upgrade(CampaignState state, String key, boolean compact) {
        // Returns early once the stored version is current; otherwise it resets the scan and retry
        // count, and for compact searches also the candidate counter and exhausted flag.
        if (state.worldVariable(key + "search_version") >= SEARCH_VERSION) return;
        state.worldVariable(key + "scan", 0); state.worldVariable(key + "retry", 0);
        if (compact) { state.worldVariable(key + "candidate", 0); state.worldFlag(key + "exhausted", false); }
        state.worldVariable(key + "search_version", SEARCH_VERSION);
    }

    private static long limit(CampaignState state, String key) {
        // An unset limit reads as 0, so the budget is at least SEARCH_BATCH.
        return Math.max(SEARCH_BATCH, state.worldVariable(key + "limit"));
    }

    /** Reopens only the current bounded window, never the candidates already rejected. */
    public static void resume(MinecraftServer server, String group) {
        if (selected(server, group) != null) return; CampaignState state = AdventureWorld.state(server);
        // Widens only when the counter has reached the budget, for example candidate 4096 with
        // limit 4096 raises the limit to 8192.
        String key = key(group); if (state.worldVariable(key + "candidate") >= limit(state, key)) state.worldVariable(key + "limit", limit(state, key) + SEARCH_BATCH);
        state.worldVariable(key + "retry", 0); state.worldFlag(key + "exhausted", false);
    }

    public static String searchStatus(MinecraftServer server, String group) {
        CampaignState state = AdventureWorld.state(server); String key = key(group);
        long candidate = state.worldVariable(key + "candidate"), limit = limit(state, key);
        String reason = REASONS[(int) Math.max(0, Math.min(REASONS.length - 1, state.worldVariable(key + "reason")))];
        // The pause message appears only when the counter has used up the budget.
        if (candidate >= limit) return "Búsqueda pausada tras " + candidate + " parcelas distintas. Último descarte: " + reason + ". /etapalotl generar amplía la búsqueda a otras zonas.";
        return "Buscando parcela " + (candidate + 1) + "/" + limit + " para el puesto y las celdas. " +
            (state.worldFlag(key + "waiting") ? "Esperando cargar ese terreno." : "Leyendo la parcela por partes.") +
            " Último descarte: " + reason + ".";
    }

    public static BlockPos find(MinecraftServer server, String group, int width, int depth, int height,
                                VillageChunkQueue queue) {
        return find(server, group, width, depth, height, queue, null, null);
    }

    public static BlockPos findAt(MinecraftServer server, String group, int width, int depth, int height,
                                  VillageChunkQueue queue, BlockPos fixed) {
        return find(server, group, width, depth, height, queue, fixed, null);
    }

    public static BlockPos findNear(MinecraftServer server, String group, int width, int depth, int height,
                                    VillageChunkQueue queue, BlockPos around) {
        return find(server, group, width, depth, height, queue, null, around);
    }

    public static BlockPos findCompact(MinecraftServer server, String group, int width, int depth,
                                       int height, VillageChunkQueue queue, BlockPos around) {
        BlockPos selected = selected(server, group); if (selected != null) return selected;
        CampaignState state = AdventureWorld.state(server); CampaignState.Site settlement = state.settlement();
        if (settlement == null) return null; String key = key(group); upgrade(state, key, true);
        // Candidate 0 is the centre and 1 to 24 are three rings of eight directions, so the 25th
        // rejection ends the compact search.
        int candidate = (int) state.worldVariable(key + "candidate"); if (candidate >= 25) {
            state.worldFlag(key + "exhausted", true); queue.releaseAll(); return null;
        }
        // Directions step by 45 degrees; candidates 1–8 sit 4 blocks out, 9–16 at 8 and 17–24 at
        // 12, so candidate 9 lies at angle 0, 8 blocks away.
        double angle = candidate == 0 ? 0 : ((candidate - 1) % 8) * Math.PI / 4;
        int reach = candidate == 0 ? 0 : 4 * (1 + (candidate - 1) / 8);
        int x = around.getX() + (int) Math.round(Math.cos(angle) * reach) - width / 2;
        int z = around.getZ() + (int) Math.round(Math.sin(angle) * reach) - depth / 2;
        // Rejects a centre within 55 blocks of the settlement centre, an area within 3 blocks of
        // another ready site, or an overlap with the box from 2 west to 19 east and 3 north to 12
        // south of the adventure origin.
        BlockPos origin = AdventureWorld.origin(server); if (Math.hypot(x + width / 2 - settlement.x() - settlement.width() / 2,
            z + depth / 2 - settlement.z() - settlement.depth() / 2) < 55 || overlaps(state, key, x, z, width, depth, 3)
            || x < origin.getX() + 19 && x + width > origin.getX() - 2 && z < origin.getZ() + 12 && z + depth > origin.getZ() - 3) {
            reject(state, key, candidate, queue, 4); return null;
        }
        return survey(server, key, x, z, width, depth, height, queue, null);
    }

    public static boolean compactExhausted(MinecraftServer server, String group) {
        return AdventureWorld.state(server).worldFlag(key(group) + "exhausted");
    }

    public static void retryCompact(MinecraftServer server, String group) {
        if (selected(server, group) != null) return; CampaignState state = AdventureWorld.state(server); String key = key(group);
        // Clears the counter and scan but keeps the limit and search version.
        state.worldVariable(key + "candidate", 0); state.worldVariable(key + "scan", 0); state.worldFlag(key + "exhausted", false);
    }

    /** Finds only a persistent, empty, natural and near-flat site away from the town. Each call inspects at most 64
     *  columns or about one millisecond of work, and every rejected candidate moves the next retry immediately. */
    private static BlockPos find(MinecraftServer server, String group, int width, int depth, int height,
                                 VillageChunkQueue queue, BlockPos fixed, BlockPos around) {
        BlockPos selected = selected(server, group);
        if (selected != null) return selected;
        CampaignState state = AdventureWorld.state(server);
        CampaignState.Site settlement = state.settlement();
        if (settlement == null) return null;
        String key = key(group);
        // Read before upgrade() writes the new version, so it tells whether this search starts
        // fresh.
        boolean fresh = state.worldVariable(key + "search_version") < SEARCH_VERSION;
        upgrade(state, key, false);
        // A fixed search that starts fresh restarts its counter, since it has only one candidate.
        if (fresh && fixed != null) state.worldVariable(key + "candidate", 0);
        int candidate = (int) state.worldVariable(key + "candidate");
        // A fixed search gets exactly one candidate, so any earlier rejection exhausts it; an open
        // search stops at the budget.
        if (fixed != null && candidate > 0 || candidate >= limit(state, key)) {
            state.worldFlag(key + "exhausted", true); queue.releaseAll(); return null;
        }
        // 32 directions 11.25 degrees apart, rotated by an offset in degrees from the world seed
        // plus the group's hash, so groups spread apart.
        double angle = (candidate % 32) * Math.PI / 16 + Math.floorMod(server.overworld().getSeed() + group.hashCode(), 360) * Math.PI / 180;
        // Each full turn of 32 candidates moves 64 blocks farther out, for example candidate 33 is
        // the second direction at 284 blocks.
        int distance = 220 + (candidate / 32) * 64;
        int x = settlement.x() + settlement.width() / 2 + (int) Math.round(Math.cos(angle) * distance) - width / 2;
        int z = settlement.z() + settlement.depth() / 2 + (int) Math.round(Math.sin(angle) * distance) - depth / 2;
        if (around != null) {
            // Near search uses 16 directions, distance 0 for candidate 0 and then 10 more blocks
            // per ring of 16; centres within 150 blocks of the settlement are rejected.
            angle = (candidate % 16) * Math.PI / 8; distance = candidate == 0 ? 0 : 10 * (1 + (candidate - 1) / 16);
            x = around.getX() + (int) Math.round(Math.cos(angle) * distance) - width / 2;
            z = around.getZ() + (int) Math.round(Math.sin(angle) * distance) - depth / 2;
            if (Math.hypot(x + width / 2 - settlement.x() - settlement.width() / 2,
                z + depth / 2 - settlement.z() - settlement.depth() / 2) < 150) { reject(state, key, candidate, queue, 4); return null; }
        }
        // A fixed position replaces the computed one, but the overlap check below still applies.
        if (fixed != null) { x = fixed.getX(); z = fixed.getZ(); }
        // Keeps a 12-block gap from other ready sites.
        if (overlaps(state, key, x, z, width, depth, 12)) { reject(state, key, candidate, queue, 4); return null; }
        return survey(server, key, x, z, width, depth, height, queue, fixed);
    }

    private static boolean overlaps(CampaignState state, String key, int x, int z, int width, int depth, int gap) {
        for (Map.Entry<String, Long> entry : state.worldVariables().entrySet()) {
            // Only keys ending "_x" are read; cutting the final "x" leaves the other site's prefix
            // in the same form as key.
            if (!entry.getKey().startsWith("mission_site_") || !entry.getKey().endsWith("_x")) continue;
            String other = entry.getKey().substring(0, entry.getKey().length() - 1);
            if (other.equals(key) || !state.worldFlag(other + "ready")) continue;
            long ox = entry.getValue(), oz = state.worldVariable(other + "z");
            long ow = state.worldVariable(other + "width"), od = state.worldVariable(other + "depth");
            // Axis-aligned rectangle test with each side of the other site widened by gap.
            if (x < ox + ow + gap && x + width > ox - gap && z < oz + od + gap && z + depth > oz - gap) return true;
        }
        return false;
    }

    private static BlockPos survey(MinecraftServer server, String key, int x, int z, int width, int depth,
                                   int height, VillageChunkQueue queue, BlockPos fixed) {
        CampaignState state = AdventureWorld.state(server); ServerLevel level = server.overworld();
        int candidate = (int) state.worldVariable(key + "candidate");
        // Pins the area with a two-block margin; until it is loaded the call returns null, sets
        // the waiting flag and keeps progress.
        queue.refresh(); boolean ready = queue.pinArea(x - 2, z - 2, width + 4, depth + 4);
        state.worldFlag(key + "waiting", !ready); if (!ready) return null;
        // A new scan starts low at the build ceiling and high at the floor so the first column
        // sets both; otherwise the stored extremes resume.
        int scan = (int) state.worldVariable(key + "scan"), low = scan == 0 ? level.getMaxBuildHeight() : (int) state.worldVariable(key + "low");
        int high = scan == 0 ? level.getMinBuildHeight() : (int) state.worldVariable(key + "high"), processed = 0;
        // Each call stops after 64 columns or one millisecond, whichever comes first.
        long deadline = System.nanoTime() + 1_000_000L;
        VillageSavedData data = VillageSavedData.get(server);
        while (scan < width * depth && processed++ < 64 && System.nanoTime() < deadline) {
            // Row-major order: with width 5, scan 7 is column offset 2 in row 1.
            int cellX = x + scan % width, cellZ = z + scan / width, index = data.plan.index(cellX, cellZ);
            if (index >= 0 && data.plan.protectedColumns.get(index)) { reject(state, key, candidate, queue, 4); return null; }
            RescueTerrain.Column column = RescueTerrain.column(level, cellX, cellZ);
            int rejection = RescueTerrain.obstacle(level, cellX, cellZ, height, column);
            if (rejection != 0) { reject(state, key, candidate, queue, rejection); return null; }
            low = Math.min(low, column.y()); high = Math.max(high, column.y());
            // The spread between the lowest and highest ground seen may not exceed MAX_SLOPE.
            if (high - low > RescueTerrain.MAX_SLOPE) { reject(state, key, candidate, queue, 6); return null; }
            scan++;
        }
        // Progress is stored every call so the next call resumes at the same column.
        state.worldVariable(key + "scan", scan); state.worldVariable(key + "low", low); state.worldVariable(key + "high", high);
        if (scan < width * depth) return null;
        // A fixed site needs no ground above its y and no ground more than MAX_SLOPE below it.
        if (fixed != null && (high > fixed.getY() || fixed.getY() - low > RescueTerrain.MAX_SLOPE)) { reject(state, key, candidate, queue, 6); return null; }
        // An open site sits at the highest ground level found.
        int y = fixed == null ? high : fixed.getY();
        state.worldVariable(key + "x", x); state.worldVariable(key + "y", y); state.worldVariable(key + "z", z);
        state.worldVariable(key + "width", width); state.worldVariable(key + "depth", depth); state.worldFlag(key + "ready", true);
        // Protects a one-block border around the site as well; cells outside the plan (negative
        // index) are skipped.
        for (int cellX = -1; cellX <= width; cellX++) for (int cellZ = -1; cellZ <= depth; cellZ++) {
            int index = data.plan.index(x + cellX, z + cellZ); if (index >= 0) data.plan.protectedColumns.set(index);
        }
        data.setDirty(); return new BlockPos(x, y, z);
    }

    private static void reject(CampaignState state, String key, int candidate, VillageChunkQueue queue, int reason) {
        // Moves to the next candidate with a fresh scan and releases the pinned chunks, so the
        // next call starts a new area.
        state.worldVariable(key + "candidate", candidate + 1); state.worldVariable(key + "scan", 0);
        state.worldVariable(key + "reason", reason); state.worldFlag(key + "waiting", false); queue.releaseAll();
    }
}
