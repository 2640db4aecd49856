/*
 * Runs a server-side rescue storyline in the overworld. It keeps hostile mobs out of a square
 * around the saved settlement, builds a prison a little at a time, and turns clicks on the prison
 * lever into companion dialog. It then releases two captive NPCs, walks and later teleports them
 * to a spot east of the settlement, and plants small oak trees across the village plan. Progress
 * lives in flags and numeric variables of the campaign saved state, so each tick resumes from
 * stored cursors. The static chunk queues belong to one server instance; tick binds them and stop
 * releases and clears them.
 */
package dev.minetia.npcplus.adventure;

import dev.minetia.npcplus.npc.ManuJakeData;
import dev.minetia.npcplus.npc.ManuJakeManager;
import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;
import dev.minetia.npcplus.world.SettlementGeometry;
import dev.minetia.npcplus.world.VillageChunkQueue;
import dev.minetia.npcplus.world.VillagePlan;
import dev.minetia.npcplus.world.VillageSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import noppes.npcs.entity.EntityCustomNpc;

@EventBusSubscriber(modid = "npcplus")
public final class AdventureWorld {
    /**
     * Server the two queues were created for. tick compares it by identity and rebuilds both
     * queues when a different server instance appears.
     */
    private static MinecraftServer owner;
    /**
     * Queue used for prison building, outpost extension and loading the rescued actors. It is null
     * until the first tick with players online, and null again after stop.
     */
    private static VillageChunkQueue chunks;
    /**
     * Separate queue for tree planting. tick releases it whenever the grove cursor advances.
     */
    private static VillageChunkQueue groveChunks;

    public static CampaignState state(MinecraftServer server) {
        return CampaignSavedData.get(server).state();
    }

    public static boolean released(MinecraftServer server) {
        return state(server).worldFlag("prison_friends_released");
    }

    /**
     * True in manual mode, in legacy-exempt worlds, or once the companions have arrived at the
     * settlement.
     */
    public static boolean companionsReady(MinecraftServer server) {
        return manual(server)
                || state(server).worldFlag("manu_legacy_exempt")
                || state(server).worldFlag("prison_friends_arrived");
    }

    public static boolean manual(MinecraftServer server) {
        return state(server).worldFlag("adventure_manual");
    }

    /**
     * The prison's minimum corner, read from three stored world variables and truncated to int.
     * Every offset used in this class is relative to it.
     */
    public static BlockPos origin(MinecraftServer server) {
        CampaignState state = state(server);
        return new BlockPos(
                (int) state.worldVariable("prison_x"),
                (int) state.worldVariable("prison_y"),
                (int) state.worldVariable("prison_z"));
    }

    /**
     * The cell position (4,1,5) from origin, returned only while the prison is built, not yet
     * released and not in manual mode. Otherwise the result is null, so callers must handle null.
     */
    public static BlockPos manuSpawn(MinecraftServer server) {
        return state(server).worldFlag("prison_built") && !released(server) && !manual(server)
                ? origin(server).offset(4, 1, 5) : null;
    }

    public static boolean confined(MinecraftServer server) {
        return !released(server) && !state(server).worldFlag("manu_legacy_exempt");
    }

    /**
     * Rejects overworld spawn positions for enemies or MONSTER-category mobs inside a 40x40 square
     * centred on the settlement. The bounds are half-open. For example, site x=100 and width=31
     * give cx=115 by integer division, so x from 95 inclusive to 135 exclusive fails.
     */
    @SubscribeEvent
    public static void spawnCheck(MobSpawnEvent.PositionCheck event) {
        if (!(event.getLevel() instanceof ServerLevel level) || level != level.getServer().overworld()) {
            return;
        }
        CampaignState state = state(level.getServer());
        CampaignState.Site site = state.settlement();
        if (!state.enabled() || site == null
                || !(event.getEntity() instanceof Enemy)
                    && event.getEntity().getType().getCategory() != MobCategory.MONSTER) {
            return;
        }
        int cx = site.x() + site.width() / 2;
        int cz = site.z() + site.depth() / 2;
        if (event.getX() >= cx - 20 && event.getX() < cx + 20
                && event.getZ() >= cz - 20 && event.getZ() < cz + 20) {
            event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
        }
    }

    /**
     * Catches hostile mobs added by means other than natural spawning, using the same half-open
     * square. Entities loaded from disk are skipped, so mobs that already exist are kept, and
     * custom NPCs are never cancelled. width/2 and depth/2 are integer divisions before the double
     * subtraction.
     */
    @SubscribeEvent
    public static void newHostile(EntityJoinLevelEvent event) {
        if (event.loadedFromDisk()
                || !(event.getLevel() instanceof ServerLevel level)
                || level != level.getServer().overworld()
                || !(event.getEntity() instanceof Mob mob)
                || mob instanceof EntityCustomNpc) {
            return;
        }
        CampaignState state = state(level.getServer());
        CampaignState.Site site = state.settlement();
        if (!state.enabled() || site == null
                || !(mob instanceof Enemy)
                    && mob.getType().getCategory() != MobCategory.MONSTER) {
            return;
        }
        double x = mob.getX() - site.x() - site.width() / 2;
        double z = mob.getZ() - site.z() - site.depth() / 2;
        if (x >= -20.0D && x < 20.0D && z >= -20.0D && z < 20.0D) {
            event.setCanceled(true);
        }
    }

    /**
     * Runs at HIGHEST priority so it acts before other handlers. The position matches the lever
     * build places at (8,2,-1). The click is consumed and reported as success, and companion
     * dialog opens instead of the block's own use.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void lever(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (state(player.getServer()).worldFlag("prison_built")
                && event.getPos().equals(origin(player.getServer()).offset(8, 2, -1))) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            CompanionDialogs.atPrison(player);
        }
    }

    /**
     * Opens the prison at most once. A second call only repeats the thank-you line, because the
     * released flag short-circuits it.
     */
    public static void release(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        CampaignState state = state(server);
        if (released(server)) {
            player.sendSystemMessage(Component.literal(
                    "Etapalotl: Gracias de nuevo. Nos veremos junto a Moro."));
            return;
        }
        // Fetched before branching. Only manual mode uses it, and only to check that it is not
        // null.
        EntityCustomNpc etapalotl = EtapalotlActors.closestFirst(player);
        // Manual mode needs a nearby Etapalotl actor. Otherwise the prison must be built and the
        // player within 15 blocks (225 is 15 squared) of origin+(8,2,0).
        if (manual(server)) {
            if (etapalotl == null) {
                player.sendSystemMessage(Component.literal(
                        "Acércate al Etapalotl de primer encuentro para liberarlos."));
                return;
            }
        } else if (!state.worldFlag("prison_built")
                || player.distanceToSqr(origin(server).getX() + 8,
                        origin(server).getY() + 2, origin(server).getZ()) > 225) {
            player.sendSystemMessage(Component.literal("Acércate a la prisión para abrirla."));
            return;
        }
        // If the mechanism step fails, nothing is flagged, so the player can try again.
        if (!RescueStory.prepareMechanism(player)) {
            return;
        }
        state.worldFlag("prison_friends_released", true);
        // tick compares game time against this to trigger arrival. 300 ticks is 15 seconds at 20
        // ticks per second.
        state.worldVariable("prison_depart_at", server.overworld().getGameTime() + 300L);
        if (state.worldFlag("prison_built") && !manual(server)) {
            RescuePrison.open(server);
        }
        // Re-enables AI and turns off returning home, so walkHome's navigation is not undone.
        // Either actor may be unloaded (null), and the loop does nothing in manual mode.
        for (EntityCustomNpc actor : new EntityCustomNpc[] {
                ManuJakeManager.loaded(server), EtapalotlActors.loaded(server)
        }) {
            if (actor != null && !manual(server)) {
                actor.setNoAi(false);
                actor.ais.setReturnsHome(false);
            }
        }
        player.sendSystemMessage(Component.literal(
                "ManuJake: ¡Por fin! Mi plan de esperar ayuda funcionó. ¿Moro tiene algo de comer?"));
        player.sendSystemMessage(Component.literal(
                "Etapalotl: Soy Etapalotl, el Mercante. Me reuniré con vosotros junto a Moro. "
                        + "Tengo provisiones… y precios razonables."));
    }

    /**
     * Order within a tick: rebind queues, check legacy exemption, upgrade the prison each second,
     * extend the outpost, build, migrate Manu, run the travel phase, plant grove trees, tick
     * trades. Nothing runs while the campaign is disabled or no player is online.
     */
    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        CampaignState state = state(server);
        if (!state.enabled() || server.getPlayerList().getPlayers().isEmpty()) {
            return;
        }
        // Old queues are released before the new ones are made, so no chunks stay pinned from a
        // previous server. PrisonPlacement is initialised once per bound server.
        if (owner != server) {
            if (chunks != null) {
                chunks.releaseAll();
            }
            owner = server;
            if (groveChunks != null) {
                groveChunks.releaseAll();
            }
            groveChunks = VillageChunkQueue.grove(server.overworld());
            chunks = new VillageChunkQueue(server.overworld(), true);
            PrisonPlacement.initialize(server);
        }
        // A world where Manu's mission had already started before release becomes exempt. That
        // means a player variable above zero, an owner set, or a job of 0 or more. Nothing here
        // ever clears the flag.
        if (!released(server) && !state.worldFlag("manu_legacy_exempt")
                && (state.players().values().stream().anyMatch(p ->
                        p.variable("manujake_mission") > 0)
                || ManuJakeData.get(server).owner != null
                || ManuJakeData.get(server).job >= 0)) {
            state.worldFlag("manu_legacy_exempt", true);
        }
        if (server.getTickCount() % 20 == 0) {
            RescuePrison.upgrade(server);
        }
        RescueOutpost.extendExisting(server, chunks);
        // Tried every tick until the built flag is set. Each call does bounded work and resumes
        // from the stored cursor.
        if (!manual(server) && !state.worldFlag("prison_built")
                && PrisonPlacement.ready(server)) {
            build(server);
        }
        // One-time migration, delayed until Manu is loaded. A progressed world is marked exempt.
        // Otherwise, if the companions are not yet released, Manu is moved into the cell at block
        // centre (+0.5) and the cell becomes his AI start. The flag is set in both cases.
        if (state.worldFlag("prison_built") && !state.worldFlag("prison_manu_migrated")) {
            EntityCustomNpc manu = ManuJakeManager.loaded(server);
            if (manu != null) {
                boolean progressed = state.players().values().stream().anyMatch(p ->
                        p.variable("manujake_mission") > 0)
                        || ManuJakeData.get(server).owner != null
                        || ManuJakeData.get(server).job >= 0;
                if (progressed) {
                    state.worldFlag("manu_legacy_exempt", true);
                } else if (!released(server)) {
                    BlockPos pos = origin(server).offset(4, 1, 5);
                    manu.getNavigation().stop();
                    manu.teleportTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
                    manu.ais.setStartPos(pos);
                }
                state.worldFlag("prison_manu_migrated", true);
            }
        }
        // Travel phase: navigation is renewed every 100 ticks (5 seconds). arrive is tried every
        // tick after the departure time until it sets the arrived flag.
        if (released(server) && !manual(server) && !state.worldFlag("prison_friends_arrived")) {
            if (server.getTickCount() % 100 == 0) {
                walkHome(server);
            }
            if (server.overworld().getGameTime() >= state.worldVariable("prison_depart_at")) {
                arrive(server);
            }
        }
        // One grove candidate per 5 ticks, only once the village plan is terminal. The cursor
        // stays unchanged only when tree restored it after a failed pin, which keeps those chunks
        // pinned for the retry, or when the grid is exhausted. Any consumed candidate, planted or
        // skipped, releases the queue.
        if (server.getTickCount() % 5 == 0 && VillageSavedData.get(server).plan.terminal()) {
            long before = state.worldVariable("moro_grove_dense_cursor");
            tree(server);
            if (before != state.worldVariable("moro_grove_dense_cursor")) {
                groveChunks.releaseAll();
            }
        }
        if (server.getTickCount() % 20 == 0) {
            EtapalotlTrades.tick();
            EtapalotlActors.tick(server);
        }
    }

    /**
     * A chain of gates, each of which returns to retry next tick: placement found, outpost built,
     * area pinned, terrain prepared, no player nearby. Only then does a bounded batch of blocks
     * get placed.
     */
    private static void build(MinecraftServer server) {
        CampaignState state = state(server);
        ServerLevel level = server.overworld();
        VillagePlan plan = VillageSavedData.get(server).plan;
        chunks.refresh();
        if (!PrisonPlacement.find(server, chunks)) {
            return;
        }
        if (!RescueOutpost.build(server, chunks)) {
            return;
        }
        // Only before any prison block is placed. This records the v2 layout and whether existing
        // irons can be reused.
        if (state.worldVariable("prison_build_cursor") == 0L) {
            state.worldFlag("prison_v2", true);
            state.worldFlag("prison_reuses_irons", RescuePrison.available(server));
        }
        BlockPos origin = origin(server);
        // Pins 17 by 12 columns starting one row north (z-1), so the lever position is covered
        // too.
        if (!chunks.pinArea(origin.getX(), origin.getZ() - 1, 17, 12)) {
            return;
        }
        // Terrain is prepared only at cursor 0, and only while the upgrade cursor has not covered
        // the whole 17*11*8 = 1496-block volume.
        if (state.worldVariable("prison_build_cursor") == 0L
                && state.worldVariable("prison_upgrade_cursor") < 17L * 11L * 8L
                && !RescueTerrain.prepare(
                        server, "prison", origin, 17, 11, 8, chunks)) {
            return;
        }
        // The box grows from the origin block by 17,8,11 and then by 4 on every side. A player
        // inside it pauses building with reason 7, which is reset to 0 once building proceeds.
        if (!level.getEntitiesOfClass(Player.class,
                new AABB(origin).expandTowards(17, 8, 11).inflate(4)).isEmpty()) {
            PrisonPlacement.reason(server, 7);
            return;
        }
        PrisonPlacement.reason(server, 0);
        // The cursor walks the 17x11x8 prison volume row by row, layer by layer, within a small time budget.
        int cursor = (int) state.worldVariable("prison_build_cursor");
        // A batch stops at 1 ms, 96 blocks or the end of the volume. Cursor 200 decodes to
        // x=200%17=13, z=200/17%11=11%11=0, y=200/187=1, giving (13,1,0).
        long deadline = System.nanoTime() + 1_000_000L;
        int operations = 0;
        while (cursor < 17 * 11 * 8 && operations++ < 96 && System.nanoTime() < deadline) {
            int x = cursor % 17;
            int z = cursor / 17 % 11;
            int y = cursor / (17 * 11);
            BlockPos pos = origin.offset(x, y, z);
            // Stops without advancing when the column's chunk is not ready, so the same block is
            // retried next tick.
            if (!chunks.ready(pos.getX(), pos.getZ())) {
                break;
            }
            BlockState block = RescuePrison.block(server, x, y, z);
            // Writes only changed blocks. Flags 50 (2|16|32) send the change to clients while
            // skipping neighbour shape updates and item drops.
            if (!level.getBlockState(pos).equals(block)) {
                level.setBlock(pos, block, 50);
            }
            // For floor blocks, stone bricks are stacked up to 8 blocks down until the first
            // solid, non-replaceable block, so the prison does not float over gaps.
            if (y == 0) {
                for (int depth = 1; depth <= 8; depth++) {
                    BlockPos support = pos.below(depth);
                    BlockState supportBlock = level.getBlockState(support);
                    if (!supportBlock.isAir() && !supportBlock.canBeReplaced()) {
                        break;
                    }
                    level.setBlock(support, Blocks.STONE_BRICKS.defaultBlockState(), 2);
                }
            }
            cursor++;
        }
        // Partial progress is saved every call, so a restart resumes mid-volume.
        state.worldVariable("prison_build_cursor", cursor);
        // After the last block comes the lever the lever handler watches, then two hanging
        // lanterns. Flag 3 also notifies neighbours, which the lever and lanterns need for
        // attachment.
        if (cursor >= 17 * 11 * 8) {
            level.setBlock(origin.offset(8, 2, -1),
                    Blocks.LEVER.defaultBlockState()
                            .setValue(LeverBlock.FACE, AttachFace.WALL)
                            .setValue(LeverBlock.FACING, Direction.NORTH),
                    3);
            level.setBlock(origin.offset(4, 4, 5),
                    Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true),
                    3);
            level.setBlock(origin.offset(12, 4, 5),
                    Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true),
                    3);
            state.worldFlag("prison_built", true);
            // The captive actors are set up only if the companions were not released while
            // building.
            if (!released(server)) {
                ManuJakeManager.ensurePrisonActor(server);
                EtapalotlActors.tick(server);
            }
            chunks.releaseAll();
        }
    }

    /**
     * Pins the single column at the actor's last saved overworld position so its chunk loads.
     * arrive simply returns and finds the entity on a later tick.
     */
    private static void loadRescued(MinecraftServer server, String id) {
        CampaignState.Actor actor = state(server).actor(id);
        if (actor == null || !actor.dimension().equals(server.overworld().dimension().location().toString())) {
            return;
        }
        chunks.refresh();
        chunks.pinArea(
                (int) Math.floor(actor.x()), (int) Math.floor(actor.z()), 1, 1);
    }

    /**
     * Sends each loaded actor toward the arrival spot, 5 blocks east of the settlement's east edge
     * at its middle z. Manu is skipped in exempt worlds.
     */
    private static void walkHome(MinecraftServer server) {
        CampaignState.Site site = state(server).settlement();
        if (site == null) {
            return;
        }
        for (EntityCustomNpc actor : new EntityCustomNpc[] {
                ManuJakeManager.loaded(server), EtapalotlActors.loaded(server)
        }) {
            if (actor != null && !(ManuJakeManager.isManu(actor)
                    && state(server).worldFlag("manu_legacy_exempt"))) {
                actor.getNavigation().moveTo(
                        site.x() + site.width() + 5, site.y(),
                        site.z() + site.depth() / 2, 1.0D);
            }
        }
    }

    /**
     * Finishes the journey. For example, site x=100, width=30, z=50, depth=20 gives target (135,
     * 60). The target chunk must be loaded and the surface spot must have two empty blocks. Each
     * missing actor is loaded and retried.
     */
    private static void arrive(MinecraftServer server) {
        CampaignState state = state(server);
        CampaignState.Site site = state.settlement();
        if (site == null) {
            return;
        }
        ServerLevel level = server.overworld();
        int x = site.x() + site.width() + 5;
        int z = site.z() + site.depth() / 2;
        // Shifting by 4 turns block coordinates into chunk coordinates.
        if (!level.hasChunk(x >> 4, z >> 4)) {
            return;
        }
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos pos = new BlockPos(x, y, z);
        if (!level.isEmptyBlock(pos) || !level.isEmptyBlock(pos.above())) {
            return;
        }
        EntityCustomNpc manu = ManuJakeManager.loaded(server);
        EntityCustomNpc etapalotl = EtapalotlActors.loaded(server);
        if (manu == null && !state.worldFlag("manu_legacy_exempt")) {
            loadRescued(server, "manujake");
            return;
        }
        if (etapalotl == null) {
            loadRescued(server, "etapalotl");
            return;
        }
        // Actors within 10 blocks (100 is 10 squared) keep their position and only get their new
        // home.
        boolean moveEtapalotl = etapalotl.distanceToSqr(x, y, z) >= 100.0D;
        boolean moveManu = manu != null
                && !state.worldFlag("manu_legacy_exempt")
                && manu.distanceToSqr(x, y, z) >= 100.0D;
        // No teleport while a player in this level is within 32 blocks (1024 is 32 squared) of an
        // actor that would move, so the jump is never seen.
        if (server.getPlayerList().getPlayers().stream().anyMatch(candidate ->
                candidate.level() == level
                        && ((moveEtapalotl && candidate.distanceToSqr(etapalotl) < 1024.0D)
                        || (moveManu && candidate.distanceToSqr(manu) < 1024.0D)))) {
            return;
        }
        if (manu != null && !state.worldFlag("manu_legacy_exempt")) {
            manu.setNoAi(false);
            if (moveManu) manu.teleportTo(x + 0.5D, y, z + 0.5D);
            manu.ais.setStartPos(pos);
            manu.ais.setReturnsHome(false);
        }
        // Tags the NPC's model data. Etapalotl's home is 3 blocks east of Manu's.
        etapalotl.modelData.extra.putString(
                "PibeCampaignCharacter", "etapalotl");
        if (moveEtapalotl) etapalotl.teleportTo(x + 3.5D, y, z + 0.5D);
        etapalotl.ais.setStartPos(pos.offset(3, 0, 0));
        etapalotl.setNoAi(false);
        etapalotl.updateClient = true;
        EtapalotlActors.remember(etapalotl);
        // Setting this flag ends the travel phase in tick. The prison chunks are released with it.
        state.worldFlag("prison_friends_arrived", true);
        chunks.releaseAll();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(Component.literal(
                    "ManuJake y Etapalotl han llegado al refugio de Moro."));
        }
    }

    /**
     * Handles one candidate of a 21x21 grid (cursor 0 to 440) per call. The cursor advances before
     * the checks, so any rejection consumes the candidate; only a failed pin restores it.
     */
    private static void tree(MinecraftServer server) {
        CampaignState state = state(server);
        VillagePlan plan = VillageSavedData.get(server).plan;
        ServerLevel level = server.overworld();
        int cursor = (int) state.worldVariable("moro_grove_dense_cursor");
        if (cursor >= 441) {
            groveChunks.releaseAll();
            return;
        }
        state.worldVariable("moro_grove_dense_cursor", cursor + 1);
        groveChunks.refresh();
        // Candidate spots lie on a jittered 21x21 grid around the village centre.
        int spacing = Math.max(9, (plan.radius - 8) / 10);
        int x = plan.centerX + (cursor % 21 - 10) * spacing
                + (int) java.lang.Math.floorMod(
                        cursor * 41L + plan.seed, 7L) - 3;
        int z = plan.centerZ + (cursor / 21 - 10) * spacing
                + (int) java.lang.Math.floorMod(
                        cursor * 73L + plan.seed, 7L) - 3;
        // Rejects spots beyond radius-7. It also skips those whose seeded residue is 0; since 37
        // and 7 share no factor, that is one in every seven consecutive cursors.
        if (java.lang.Math.hypot(x - plan.centerX, z - plan.centerZ) > plan.radius - 7
                || java.lang.Math.floorMod(cursor * 37 + plan.seed, 7) == 0) {
            return;
        }
        // Without a settlement every candidate is rejected. Otherwise a 50x50 square around its
        // centre stays clear.
        CampaignState.Site site = state.settlement();
        if (site == null
                || java.lang.Math.abs(x - site.x() - site.width() / 2) < 25
                && java.lang.Math.abs(z - site.z() - site.depth() / 2) < 25) {
            return;
        }
        // Keeps 25 blocks from each plot, with plot offsets taken from the settlement centre.
        for (SettlementGeometry.Plot plot : SettlementGeometry.PLOTS) {
            if (java.lang.Math.hypot(x - site.x() - site.width() / 2 - plot.x(),
                    z - site.z() - site.depth() / 2 - plot.z()) < 25.0D) {
                return;
            }
        }
        // Once a prison site is chosen, keeps 23 blocks from roughly its centre, origin+(8,5).
        if (state.worldFlag("prison_site_selected")
                && java.lang.Math.hypot(x - origin(server).getX() - 8,
                        z - origin(server).getZ() - 5) < 23.0D) {
            return;
        }
        // Restoring the cursor makes the same spot retry once its chunks can be pinned.
        if (!groveChunks.pinArea(x - 3, z - 3, 7, 7)) {
            state.worldVariable("moro_grove_dense_cursor", cursor);
            return;
        }
        // Any protected column in the 7x7 footprint cancels the tree. A negative index counts as
        // unprotected.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                int index = plan.index(x + dx, z + dz);
                if (index >= 0 && plan.protectedColumns.get(index)) {
                    return;
                }
            }
        }
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos base = new BlockPos(x, y, z);
        // The ground must be grass, and no player may be within 12 blocks, so trees never appear
        // in view.
        if (!level.getBlockState(base.below()).is(Blocks.GRASS_BLOCK)
                || !level.getEntitiesOfClass(Player.class,
                        new AABB(base).inflate(12)).isEmpty()) {
            return;
        }
        // The whole 5x5x8 space must be air or replaceable and free of fluid.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dy = 0; dy < 8; dy++) {
                    BlockState block = level.getBlockState(base.offset(dx, dy, dz));
                    if (!block.getFluidState().isEmpty()
                            || !block.isAir() && !block.canBeReplaced()) {
                        return;
                    }
                }
            }
        }
        // Leaves sit at heights 3 to 6, radius 2 below height 5 and 1 above. The |dx|+|dz| limit
        // only drops the four corners of the 5x5 layers, while the 3x3 layers stay full.
        BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.DISTANCE, 1);
        for (int dy = 3; dy <= 6; dy++) {
            int radius = dy >= 5 ? 1 : 2;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (java.lang.Math.abs(dx) + java.lang.Math.abs(dz) <= radius + 1) {
                        level.setBlock(base.offset(dx, dy, dz), leaves, 2);
                    }
                }
            }
        }
        // Logs go in after the leaves, so heights 3 to 5 of the trunk column overwrite leaves. The
        // leaf at height 6 caps the tree.
        for (int dy = 0; dy < 6; dy++) {
            level.setBlock(base.above(dy), Blocks.OAK_LOG.defaultBlockState(), 3);
        }
    }

    /**
     * Releases and nulls both queues and the owner, so the next server rebinds them on its first
     * tick. It also clears the static state of trades, prison and outpost.
     */
    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        if (chunks != null) {
            chunks.releaseAll();
        }
        if (groveChunks != null) {
            groveChunks.releaseAll();
        }
        groveChunks = null;
        chunks = null;
        owner = null;
        EtapalotlTrades.clear();
        RescuePrison.clear();
        RescueOutpost.clear();
    }
}
