/*
 * Builds fifteen rescue buildings a slice per server tick and then lays dirt paths between them.
 * All progress is kept in the campaign state's world variables and flags, so work resumes after a
 * restart. tick drives everything: it activates the expansion once the prison site is selected,
 * refreshes the shared chunk queue, and calls construct until "rescue_fort_ready" is set, then
 * roads until "rescue_roads_ready". construct loads a cached blueprint, asks MissionSites for a
 * site near the job's anchor, pins chunks and places blocks from a saved cursor. status turns the
 * same flags into the text shown by the fortaleza command.
 */
package dev.minetia.npcplus.adventure;

import dev.minetia.npcplus.world.HouseProtection;
import dev.minetia.npcplus.world.VillageChunkQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Enlarges the rescue site into fifteen buildings spread over three sectors, with dirt paths that
 * lead back to each sector's outpost and to the origin.  Construction uses the sites selected by
 * MissionSites and releases the pinned chunks whenever a building or path step is done.
 */
@EventBusSubscriber(modid = "npcplus")
public final class RescueDistricts {
    /**
     * Jobs run from 0 to 14; each run of five (job / 5) is one sector, and its first job (job % 5
     * == 0) is the sector's outpost.
     */
    public static final int BUILDINGS = 15;
    /**
     * The server that the chunk queue and blueprint cache belong to; tick resets both when a
     * different server instance appears.
     */
    private static MinecraftServer owner;
    private static VillageChunkQueue chunks;

    /**
     * One structure block: its offset inside the template, the state to place, and optional
     * block-entity data loaded after placement.
     */
    private record Part(BlockPos at, BlockState state, CompoundTag data) {}
    private record Blueprint(Vec3i size, List<Part> parts) {}

    /**
     * Keyed by template id; only successful loads are stored, so a missing or rejected template is
     * looked up again on every attempt.
     */
    private static final Map<String, Blueprint> CACHE = new HashMap<>();
    private static final String[] CABINS = {
            "npcplus:moro_savanna_haven", "npcplus:moro_mountain_retreat",
            "npcplus:moro_winter_lodge", "npcplus:moro_swamp_stilts"};
    /**
     * This key names one job's persisted flags and cursor, and the MissionSites entry that holds
     * its chosen site.
     */
    private static String key(int job) { return "rescue_district_" + job; }

    /** Every fifth job is an ogre outpost; the remaining four are cabins. */
    private static String template(int job) {
        // Outposts take variant 1, 2 or 3 by sector, while cabins rotate so each sector starts at
        // a different cabin; for example, job 7 (sector 1, role 2) gives (1 + 1) % 4 = 2, the
        // winter lodge.
        return job % 5 == 0 ? "kingsandmonsters:ogre_outpost/variant_" + (job / 5 + 1)
                : CABINS[((job % 5) - 1 + (job / 5)) % CABINS.length];
    }

    /**
     * Reads a template into parts and returns null when the template is absent, is smaller than 1
     * or larger than 48 on any axis, uses a block id not in the registry, or has an empty palette.
     */
    private static Blueprint load(MinecraftServer server, String id) {
        if (CACHE.containsKey(id)) return CACHE.get(id);
        var source = server.overworld().getStructureManager().get(ResourceLocation.parse(id)).orElse(null);
        if (source == null) return null;
        var size = source.getSize();
        if (size.getX() < 1 || size.getX() > 48 || size.getY() < 1 || size.getY() > 48
                || size.getZ() < 1 || size.getZ() > 48) return null;
        var tag = source.save(new CompoundTag());
        var palettes = tag.getList("palette", Tag.TAG_COMPOUND);
        var palette = new ArrayList<BlockState>();
        for (int i = 0; i < palettes.size(); i++) {
            var row = palettes.getCompound(i);
            if (!BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse(row.getString("Name"))))
                return null;
            palette.add(NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), row));
        }
        if (palette.isEmpty()) return null;
        var blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
        var parts = new ArrayList<Part>();
        for (int i = 0; i < blocks.size(); i++) {
            var block = blocks.getCompound(i);
            var position = block.getList("pos", Tag.TAG_INT);
            var state = palette.get(block.getInt("state"));
            // Jigsaw and structure blocks become air so their markers are not left standing in the
            // built district.
            if (state.is(net.minecraft.world.level.block.Blocks.JIGSAW)
                    || state.is(net.minecraft.world.level.block.Blocks.STRUCTURE_BLOCK))
                state = net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
            // The block-entity tag is copied, so each cached part holds its own tag.
            parts.add(new Part(new BlockPos(position.getInt(0), position.getInt(1), position.getInt(2)),
                    state, block.contains("nbt") ? block.getCompound("nbt").copy() : null));
        }
        var built = new Blueprint(size, List.copyOf(parts));
        CACHE.put(id, built);
        return built;
    }

    /** Sector centers lie 160 blocks from the origin, 70 degrees apart, facing away from the settlement. */
    public static BlockPos center(MinecraftServer server, int district) {
        var origin = AdventureWorld.origin(server);
        var settlement = AdventureWorld.state(server).settlement();
        // The base angle points from the settlement's center to the origin, so the sectors open
        // away from the settlement; with no settlement it is 0.
        double base = settlement == null ? 0.0 : Math.atan2(
                origin.getZ() - settlement.z() - settlement.depth() / 2,
                origin.getX() - settlement.x() - settlement.width() / 2);
        // Sectors 0, 1 and 2 sit at base -70, base and base +70 degrees. Example: with base 0,
        // sector 1 gives angle 0 and a center at origin + (168, 0, 5).
        double angle = base + Math.toRadians((district - 1) * 70);
        return origin.offset(8 + (int) Math.round(Math.cos(angle) * 160), 0,
                5 + (int) Math.round(Math.sin(angle) * 160));
    }

    private static BlockPos anchor(MinecraftServer server, int job) {
        var district = center(server, job / 5);
        int role = job % 5;
        // Role 0 (the outpost) uses the sector center; roles 1 to 4 sit at the corners 54 blocks
        // away on each axis: 1 at (-54, -54), 2 at (54, -54), 3 at (-54, 54) and 4 at (54, 54).
        if (role == 0) return district;
        return district.offset(role == 1 || role == 3 ? -54 : 54, 0, role <= 2 ? -54 : 54);
    }

    public static BlockPos site(MinecraftServer server, int job) { return MissionSites.selected(server, key(job)); }
    public static boolean built(MinecraftServer server, int job) { return AdventureWorld.state(server).worldFlag(key(job) + "_built"); }
    public static boolean active(MinecraftServer server) { return AdventureWorld.state(server).worldFlag("rescue_fort_active"); }

    public static int builtCount(MinecraftServer server) {
        int count = 0;
        for (int job = 0; job < BUILDINGS; job++) if (built(server, job)) count++;
        return count;
    }

    /**
     * Advances the current job by at most one batch of blocks per call; every early return leaves
     * the job counter unchanged, so the next tick retries from the saved state.
     */
    private static void construct(MinecraftServer server) {
        var state = AdventureWorld.state(server);
        int job = (int) state.worldVariable("rescue_fort_job");
        // Once all jobs are done, chunks are released and the ready flag switches tick over to
        // roads.
        if (job >= BUILDINGS) { chunks.releaseAll(); state.worldFlag("rescue_fort_ready", true); return; }
        // A job already flagged built only moves the counter on, without loading its template.
        if (built(server, job)) { state.worldVariable("rescue_fort_job", job + 1); chunks.releaseAll(); return; }
        var blueprint = load(server, template(job));
        if (blueprint == null) { state.worldFlag("rescue_fort_missing_template", true); return; }
        state.worldFlag("rescue_fort_missing_template", false);
        // MissionSites searches near the job's anchor for a footprint matching the template's
        // width, depth and height.
        var at = MissionSites.findNear(server, key(job), blueprint.size.getX(), blueprint.size.getZ(),
                blueprint.size.getY(), chunks, anchor(server, job));
        if (at == null) return;
        var level = server.overworld();
        // The pinned area adds one block of margin on every side; if the chunks cannot be pinned
        // yet, the job waits for a later tick.
        if (!chunks.pinArea(at.getX() - 1, at.getZ() - 1, blueprint.size.getX() + 2,
                blueprint.size.getZ() + 2)) return;
        // Construction pauses while any player is within eight blocks of the template's box, and
        // the flag makes status ask them to move away.
        var area = new net.minecraft.world.phys.AABB(at).expandTowards(
                blueprint.size.getX(), blueprint.size.getY(), blueprint.size.getZ()).inflate(8.0);
        if (!level.getEntitiesOfClass(net.minecraft.world.entity.player.Player.class, area).isEmpty()) {
            state.worldFlag("rescue_fort_players_near", true);
            return;
        }
        state.worldFlag("rescue_fort_players_near", false);
        state.worldFlag("rescue_fort_obstructed", false);
        int index = (int) state.worldVariable(key(job) + "_cursor");
        // A batch stops after 96 parts or 1,000,000 nanoseconds, whichever comes first, which
        // bounds the work done in one tick.
        int batch = 0; long limit = System.nanoTime() + 1_000_000;
        while (index < blueprint.parts.size() && batch++ < 96 && System.nanoTime() < limit) {
            var part = blueprint.parts.get(index);
            var position = at.offset(part.at);
            var existing = level.getBlockState(position);
            // A fluid at the target stops the job with the cursor on that part, so the liquid
            // stays in place and the same part is tried again next tick.
            if (!existing.getFluidState().isEmpty()) {
                state.worldFlag("rescue_fort_obstructed", true);
                state.worldVariable(key(job) + "_cursor", index);
                return;
            }
            // Flag value 50 combines client update, no neighbour shape updates and no drops; a
            // block that already matches is left untouched.
            if (!existing.equals(part.state)) level.setBlock(position, part.state, 50);
            if (part.data != null) {
                var entity = level.getBlockEntity(position);
                // The data is applied after setBlock so it loads into the block entity created for
                // the new state.
                if (entity != null) { entity.loadWithComponents(part.data, level.registryAccess()); entity.setChanged(); }
            }
            // Each solid block in the bottom layer gets up to six blocks of dirt beneath it,
            // stopping at the first fluid or solid non-replaceable block, so buildings on slopes
            // rest on ground.
            if (part.at.getY() == 0 && !part.state.isAir()) for (int depth = 1; depth <= 6; depth++) {
                var below = position.below(depth);
                var old = level.getBlockState(below);
                if (!old.getFluidState().isEmpty() || (!old.isAir() && !old.canBeReplaced())) break;
                level.setBlock(below, net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState(), 2);
            }
            index++;
        }
        // The cursor is saved after every batch, so a restart resumes at the next unplaced part.
        state.worldVariable(key(job) + "_cursor", index);
        if (index >= blueprint.parts.size()) {
            state.worldFlag(key(job) + "_built", true);
            state.worldVariable("rescue_fort_job", job + 1);
            chunks.releaseAll();
        }
    }

    /**
     * Lays one step of one path per call, from a building to its sector outpost or from an outpost
     * to the origin, advancing "rescue_road_cursor" until it reaches the straight-line distance
     * and then moving to the next job.
     */
    private static void roads(MinecraftServer server) {
        var state = AdventureWorld.state(server);
        int job = (int) state.worldVariable("rescue_road_job");
        if (job >= BUILDINGS) { state.worldFlag("rescue_roads_ready", true); chunks.releaseAll(); return; }
        var from = site(server, job);
        var to = job % 5 == 0 ? AdventureWorld.origin(server) : site(server, job / 5 * 5);
        // While either site is still unchosen, the path waits without advancing.
        if (from == null || to == null) return;
        int dx = to.getX() - from.getX(), dz = to.getZ() - from.getZ();
        // Steps are whole blocks along the line, and the minimum of 1 keeps the division defined
        // when both ends coincide. Example: dx 30 and dz 40 give a distance of 50, so step 25
        // lands at from + (14 + 15, 13 + 20).
        int distance = Math.max(1, (int) Math.hypot(dx, dz));
        int step = (int) state.worldVariable("rescue_road_cursor");
        if (step >= distance) { state.worldVariable("rescue_road_job", job + 1); state.worldVariable("rescue_road_cursor", 0L); chunks.releaseAll(); return; }
        double fraction = (double) step / distance;
        // The 14 and 13 offsets match the post offset that RescueGuards uses at each site.
        int x = from.getX() + 14 + (int) Math.round(dx * fraction);
        int z = from.getZ() + 13 + (int) Math.round(dz * fraction);
        var level = server.overworld();
        if (!chunks.pinArea(x - 3, z - 3, 8, 8)) return;
        // A step with a player within five blocks on both x and z places nothing, yet the cursor
        // still moves past it.
        boolean occupied = level.players().stream().anyMatch(p -> Math.abs(p.getX() - x) < 5 && Math.abs(p.getZ() - z) < 5);
        if (!occupied) for (int side = 0; side < 2; side++) {
            // The second column sits beside the first, across the main direction: along x when the
            // path runs mostly along z, otherwise along z, giving a path two blocks wide.
            int sx = x + (Math.abs(dz) > Math.abs(dx) ? side : 0);
            int sz = z + (Math.abs(dz) > Math.abs(dx) ? 0 : side);
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sx, sz) - 1;
            var floor = new BlockPos(sx, ground, sz);
            boolean water = false;
            // Only unprotected, dirt-tagged ground without a block entity becomes path, and only
            // if the 5×3×5 box around it holds no fluid and the three blocks above are air or
            // replaceable; those three are cleared first.
            if (!HouseProtection.contains(level, floor) && level.getBlockState(floor).is(BlockTags.DIRT)
                    && level.getBlockEntity(floor) == null) {
                for (int wx = -2; wx <= 2; wx++) for (int wz = -2; wz <= 2; wz++) for (int wy = -1; wy <= 1; wy++)
                    if (!level.getFluidState(floor.offset(wx, wy, wz)).isEmpty()) water = true;
                if (!water) {
                    boolean clear = true;
                    for (int above = 1; above <= 3; above++) { var b = level.getBlockState(floor.above(above)); if (!b.isAir() && !b.canBeReplaced()) clear = false; }
                    if (clear) {
                        for (int above = 1; above <= 3; above++) level.setBlock(floor.above(above), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
                        level.setBlock(floor, net.minecraft.world.level.block.Blocks.DIRT_PATH.defaultBlockState(), 3);
                    }
                }
            }
        }
        state.worldVariable("rescue_road_cursor", step + 1);
        chunks.releaseAll();
    }

    /**
     * True when the current job has placed some but not all of its parts, which lets tick finish
     * that one building even after RescueSettlement takes over.
     */
    public static boolean legacyPending(MinecraftServer server) {
        var state = AdventureWorld.state(server);
        int job = (int) state.worldVariable("rescue_fort_job");
        return job < BUILDINGS && !built(server, job) && state.worldVariable(key(job) + "_cursor") > 0;
    }

    public static String status(MinecraftServer server) {
        if (RescueSettlement.replacesDistricts(server)) return RescueSettlement.status(server);
        var state = AdventureWorld.state(server);
        int job = (int) state.worldVariable("rescue_fort_job");
        if (!active(server)) return AdventureWorld.released(server)
                ? "Rescate anterior conservado: no se inicia una fortaleza ni se vuelve a encerrar a los viajeros."
                : "La ampliación comenzará al quedar seleccionada la parcela del rescate.";
        // The template name clamps the job to 14, so the finished counter value of 15 still names
        // a valid template.
        String detail = state.worldFlag("rescue_fort_missing_template")
                ? " Falta la plantilla " + template(Math.min(14, job)) + "."
                : state.worldFlag("rescue_fort_players_near") ? " Aléjate de la obra para que continúe."
                : state.worldFlag("rescue_fort_obstructed") ? " Hay líquido en la obra; se ha detenido para conservarlo." : "";
        return "Fortaleza: " + builtCount(server) + "/" + BUILDINGS + " edificios en tres sectores. "
                + (job < BUILDINGS ? "Preparando edificio " + (job + 1) + "; candidata "
                + (state.worldVariable("mission_site_" + key(job) + "_candidate") + 1) + "."
                : state.worldFlag("rescue_roads_ready") ? "Ampliación y senderos completos."
                : "Edificios listos; preparando senderos.")
                + detail + " Defensores derrotados: "
                + state.worldVariable("rescue_guards_defeated") + "/" + RescueGuards.TOTAL + ".";
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        var server = event.getServer();
        var state = AdventureWorld.state(server);
        if (!state.enabled() || server.getPlayerList().getPlayers().isEmpty() || AdventureWorld.manual(server)) return;
        // A new server instance drops the previous queue and cache, and a fresh district queue is
        // made for its overworld.
        if (owner != server) { clear(); owner = server; chunks = VillageChunkQueue.district(server.overworld()); }
        // The expansion starts once the prison site is selected, unless an earlier rescue was
        // already released.
        if (!active(server) && !AdventureWorld.released(server) && state.worldFlag("prison_site_selected"))
            state.worldFlag("rescue_fort_active", true);
        if (RescueSettlement.replacesDistricts(server)) {
            // When the settlement replaces the districts, only a building already in progress is
            // finished; otherwise pinned chunks are released, and errors here are dropped without
            // logging.
            if (legacyPending(server)) try { chunks.refresh(); construct(server); } catch (RuntimeException error) { chunks.releaseAll(); }
            else chunks.releaseAll();
            return;
        }
        if (!active(server) || state.worldFlag("rescue_roads_ready")) return;
        try {
            chunks.refresh();
            if (!state.worldFlag("rescue_fort_ready")) construct(server); else roads(server);
        } catch (RuntimeException error) {
            if (!state.worldFlag("rescue_fort_warning")) {
                state.worldFlag("rescue_fort_warning", true);
                com.mojang.logging.LogUtils.getLogger().warn("[npcplus] Ampliación del rescate pendiente", error);
            }
            chunks.releaseAll();
        }
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // The status command needs permission level 2 and replies to the calling player;
        // getPlayerOrException throws when the source is not a player.
        event.getDispatcher().register(Commands.literal("etapalotl")
                .then(Commands.literal("fortaleza").requires(source -> source.hasPermission(2))
                        .executes(command -> {
                            command.getSource().getPlayerOrException().sendSystemMessage(Component.literal(
                                    status(command.getSource().getServer())));
                            return 1;
                        })));
    }

    /**
     * Releases pinned chunks and forgets the server, queue and blueprints; it runs on server stop
     * and whenever the server instance changes.
     */
    private static void clear() { if (chunks != null) chunks.releaseAll(); chunks = null; owner = null; CACHE.clear(); }
    @SubscribeEvent public static void stop(ServerStoppedEvent event) { clear(); }
}
