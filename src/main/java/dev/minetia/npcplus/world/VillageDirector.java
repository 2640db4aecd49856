/*
 * Advances, one call at a time, the preparation of a settlement site in the overworld and keeps
 * that progress in saved data. prepare checks that players are online and the retry delay has
 * passed. It moves older saved plans to the newer layout and seeds the plan from the spawn point
 * or from a recorded settlement. It then picks a house style and runs a time-limited plan step
 * through the Terrain adapter. Once the home is ready it records the settlement bounds and world
 * variables, then pins the house chunks or ticks TrailMaker. Block events mark columns touched by
 * players so a plan still in progress leaves them alone.
 */
package dev.minetia.npcplus.world;

import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@EventBusSubscriber(modid = "npcplus")
public final class VillageDirector {
    /**
     * The server whose chunk queue is cached. It is compared by reference, so a different server
     * instance resets all static state.
     */
    private static MinecraftServer owner;
    /**
     * Queue bound to the owner's overworld. It is null between clear and the next prepare.
     */
    private static VillageChunkQueue chunks;
    private static String phase = "pendiente";
    /**
     * Server tick before which prepare does nothing. failed sets it to the current tick plus 200,
     * and retry and clear set it to zero.
     */
    private static long retryAt;
    /**
     * Counts prepare calls after the house structure exists while the home-assigned flag is unset.
     * Because of the post-increment, the check passes once the stored value reaches 400, which is
     * the 401st such call.
     */
    private static int houseLeaseTicks;
    /**
     * plan.candidate for which the house style was last sampled, or -1 if no style has been
     * sampled yet.
     */
    private static int styleCandidate = -1;

    private VillageDirector() {
    }

    /**
     * Returns false when there are no players, the retry delay is active, the house template is
     * missing, the plan is blocked, or the plan is unfinished without a ready home. Otherwise it
     * returns true, or the result of pinning the house chunks.
     */
    public static boolean prepare(MinecraftServer server) throws Exception {
        if (owner != server) {
            clear();
            owner = server;
            chunks = new VillageChunkQueue(server.overworld());
        }

        VillageSavedData data = VillageSavedData.get(server);
        VillagePlan plan = data.plan;
        CampaignState state = CampaignSavedData.get(server).state();

        // All chunk tickets are released here, before the retry check, so an empty server holds no
        // chunks even during a delay.
        if (server.getPlayerList().getPlayers().isEmpty()) {
            chunks.releaseAll();
            return false;
        }
        if (server.getTickCount() < retryAt) return false;

        chunks.refresh();

        // When the distant-site upgrade reports a change, held chunks are dropped and the style is
        // reset, so the style block below samples it again.
        if (plan.upgradeDistantSite(state.structures().contains("moro_house_stage_1"),
                state.settlement() != null)) {
            chunks.releaseAll();
            data.styleSelected = false;
            data.houseStyle = HouseStyle.ORIGINAL;
            data.setDirty();
        }

        // The layout migration only runs for version 1 plans that are uncommitted or already
        // finished. It centres on the recorded settlement's middle and foundation level if there
        // is one, otherwise on the plan's own house position for a 32×29 footprint.
        if (plan.layoutVersion < 2 && (!plan.committed || plan.terminal())) {
            CampaignState.Site settlement = state.settlement();
            if (plan.upgradeLandscape(state.structures().contains("moro_house_stage_1"),
                    settlement == null ? plan.houseX(32) : settlement.x() + settlement.width() / 2,
                    settlement == null ? plan.houseZ(29) : settlement.z() + settlement.depth() / 2,
                    settlement == null ? plan.targetY
                            : settlement.y() + CampaignStructures.foundationDepth(server, "moro_house_stage_1"))) {
                protectExistingPlots(state, plan);
                chunks.releaseAll();
                data.setDirty();
            }
        }

        // A NEW plan with the house already built stays LEGACY if no bounds were recorded.
        // Otherwise it anchors on the house and jumps to SURVEY with a 208-wide keep square, e.g.
        // centre 500 gives 396..603.
        if (plan.stage == VillagePlan.Stage.NEW) {
            if (state.structures().contains("moro_house_stage_1")) {
                CampaignState.Site home = state.settlement();
                if (home == null) {
                    plan.stage = VillagePlan.Stage.LEGACY;
                    data.setDirty();
                    phase = "asentamiento existente conservado";
                    return true;
                }
                var spawn = server.overworld().getSharedSpawnPos();
                plan.begin(spawn.getX(), spawn.getZ(), server.overworld().getSeed());
                plan.fixed = true;
                plan.centerX = home.x() + home.width() / 2;
                plan.centerZ = home.z() + home.depth() / 2;
                plan.anchor(plan.centerX, plan.centerZ,
                        home.y() + CampaignStructures.foundationDepth(server, "moro_house_stage_1"));
                plan.keepMinX = plan.centerX - 104;
                plan.keepMinZ = plan.centerZ - 104;
                plan.keepWidth = 208;
                plan.homeReady = true;
                plan.committed = true;
                plan.stage = VillagePlan.Stage.SURVEY;
                data.setDirty();
                protectExistingPlots(state, plan);
            } else {
                // With no built house, the plan is seeded from world spawn and the seed. A
                // biome-preferred angle is only chosen when no settlement exists to pin the
                // centre.
                var spawn = server.overworld().getSharedSpawnPos();
                if (state.settlement() == null) {
                    plan.angleOffset = CampaignBiomeSites.preferredAngle(server.overworld(),
                            spawn.getX(), spawn.getZ(), server.overworld().getSeed());
                }
                plan.begin(spawn.getX(), spawn.getZ(), server.overworld().getSeed());
                if (state.settlement() != null) {
                    CampaignState.Site bounds = state.settlement();
                    plan.fixed = true;
                    plan.centerX = bounds.x() + bounds.width() / 2;
                    plan.centerZ = bounds.z() + bounds.depth() / 2;
                    plan.anchor(plan.centerX, plan.centerZ,
                            bounds.y() + CampaignStructures.foundationDepth(server, "moro_house_stage_1"));
                }
                data.setDirty();
            }
        }

        // The style is sampled only while the house is unbuilt, and only at siteDistance 180 for
        // an uncommitted unfixed plan or one with no style yet. styleCandidate stops repeated
        // biome sampling for the same candidate, and data is marked dirty only when the style
        // actually changes.
        if (!state.structures().contains("moro_house_stage_1") && plan.stage != VillagePlan.Stage.LEGACY) {
            if ((!plan.committed && !plan.fixed && plan.siteDistance == 180)
                    || (!data.styleSelected && plan.siteDistance == 180)) {
                if (!data.styleSelected || styleCandidate != plan.candidate) {
                    HouseStyle style = CampaignBiomeSites.style(server.overworld(),
                            plan.houseX(32), plan.houseZ(29));
                    styleCandidate = plan.candidate;
                    if (!data.styleSelected || !style.equals(data.houseStyle)) {
                        data.houseStyle = style;
                        data.styleSelected = true;
                        data.setDirty();
                    }
                }
            }
            // Without the house template, nothing beyond site and style selection happens.
            if (CampaignStructures.get(server, "moro_house_stage_1").isEmpty()) return false;
        }

        if (plan.stage == VillagePlan.Stage.LEGACY) return true;

        if (!plan.terminal()) {
            VillagePlan.Stage old = plan.stage;
            int oldCursor = plan.cursor;
            int oldY = plan.y;
            // The plan step gets a wall-clock budget of about one millisecond and a work limit of
            // 256. The saved data is dirtied if work was done or the stage, cursor or y moved.
            long end = System.nanoTime() + 1_000_000L;
            int work = plan.step(new Terrain(server.overworld(), plan, chunks), 256,
                    () -> System.nanoTime() < end);
            if (work > 0 || old != plan.stage || oldCursor != plan.cursor || oldY != plan.y) {
                data.setDirty();
            }
            phase = switch (plan.stage) {
                case HOME_SURVEY, HOME_VALIDATE -> "reservando primero la casa de Moro";
                case HOME_APPLY -> "preparando primero la parcela de Moro";
                case SURVEY -> "reconociendo el terreno y conservando el agua";
                case VALIDATE -> "comprobando el claro";
                case APPLY -> "preparando el futuro pueblo";
                case BLOCKED -> "preparaci\u00f3n detenida: " + plan.problem;
                default -> "claro listo";
            };
            // A blocked plan frees its chunks and keeps returning false until retry restarts it.
            if (plan.stage == VillagePlan.Stage.BLOCKED) {
                chunks.releaseAll();
                return false;
            }
            // An unfinished plan only continues past this point once the home plot is ready.
            if (!plan.terminal() && !plan.homeReady) return false;
        }

        // Bounds are recorded once and centred on the plan's house position, e.g. width 32 gives
        // houseX(32) - 16. Their y is targetY minus the foundation depth, so the foundation sits
        // below the levelled floor.
        if (state.settlement() == null) {
            StructureTemplate house = CampaignStructures.get(server, "moro_house_stage_1").orElseThrow();
            Vec3i size = house.getSize();
            int foundation = CampaignStructures.foundationDepth(server, "moro_house_stage_1");
            state.settlement(new CampaignState.Site(
                    plan.houseX(size.getX()) - size.getX() / 2,
                    plan.targetY - foundation,
                    plan.houseZ(size.getZ()) - size.getZ() / 2,
                    size.getX(),
                    size.getZ()));
        }
        state.worldVariable("asentamiento_radio", plan.radius);
        if (plan.terminal()) {
            state.worldFlag("pueblo_aplanado", true);
        }
        state.worldVariable("pueblo_centro_x", plan.centerX);
        state.worldVariable("pueblo_centro_z", plan.centerZ);
        state.worldVariable("pueblo_suelo_y", plan.targetY);

        // After the house exists and either the home is assigned or the lease count runs out, the
        // house chunks are unpinned. The trail is only worked on once the plan is terminal, and
        // finishing it releases every chunk and sets the trail flag.
        if (state.structures().contains("moro_house_stage_1")
                && (state.worldFlag("moro_house_stage_1_home_assigned") || houseLeaseTicks++ >= 400)) {
            chunks.unpinHouse();
            if (!plan.terminal()) return true;
            TrailMaker.tick(server, chunks, data);
            if (TrailMaker.finished(server, data)) {
                chunks.releaseAll();
                state.worldFlag("sendero_moro_listo", true);
                phase = "pueblo y sendero preparados";
            }
            return true;
        }

        // Until then the house area stays pinned, and the result of pinning is returned.
        return chunks.pinHouse(state.settlement());
    }

    /**
     * Only an uncommitted blocked plan is restarted from NEW at candidate 0; a committed blocked
     * plan keeps its stage. The retry delay is cleared in both cases.
     */
    public static void retry(MinecraftServer server) {
        VillageSavedData data = VillageSavedData.get(server);
        VillagePlan plan = data.plan;
        if (plan.stage == VillagePlan.Stage.BLOCKED && !plan.committed) {
            plan.stage = VillagePlan.Stage.NEW;
            plan.candidate = 0;
            data.setDirty();
        }
        retryAt = 0;
    }

    /**
     * For each plot already built, marks a 48×48 square of columns centred at the home centre plus
     * the plot offset. For example, home x 100 and width 20 give centre 110; with plot x 30 the
     * square covers 116..163.
     */
    private static void protectExistingPlots(CampaignState state, VillagePlan plan) {
        CampaignState.Site home = state.settlement();
        if (home == null) return;
        for (SettlementGeometry.Plot plot : SettlementGeometry.PLOTS) {
            if (!state.structures().contains(plot.id())) continue;
            int minX = home.x() + home.width() / 2 + plot.x() - 24;
            int minZ = home.z() + home.depth() / 2 + plot.z() - 24;
            int size = 48;
            for (int x = 0; x < size; x++) {
                for (int z = 0; z < size; z++) plan.protect(minX + x, minZ + z);
            }
        }
    }

    public static void failed(MinecraftServer server) {
        retryAt = server.getTickCount() + 200L;
    }

    public static String phase() {
        return phase;
    }

    /**
     * Resets runtime state without releasing chunk tickets. stopping releases them before calling
     * this.
     */
    public static void clear() {
        owner = null;
        chunks = null;
        retryAt = 0;
        houseLeaseTicks = 0;
        styleCandidate = -1;
        phase = "pendiente";
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        // Tickets are released only when the stopping server is the one that owns the queue.
        if (owner == event.getServer() && chunks != null) chunks.releaseAll();
        clear();
    }

    /**
     * Protection applies only in the overworld and only while a plan is in progress (neither NEW
     * nor terminal). It records the whole column at x,z, whatever the y.
     */
    private static void protect(LevelAccessor level, BlockPos pos) {
        if (!(level instanceof ServerLevel world) || world != world.getServer().overworld()) return;
        VillageSavedData data = VillageSavedData.get(world.getServer());
        if (data.plan.terminal() || data.plan.stage == VillagePlan.Stage.NEW) return;
        data.plan.protect(pos.getX(), pos.getZ());
        data.setDirty();
    }

    @SubscribeEvent
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        // Only placements by players count. Breaks are protected whatever causes them.
        if (event.getEntity() instanceof Player) protect(event.getLevel(), event.getPos());
    }

    @SubscribeEvent
    public static void broken(BlockEvent.BreakEvent event) {
        protect(event.getLevel(), event.getPos());
    }

    @SubscribeEvent
    public static void interacted(PlayerInteractEvent.RightClickBlock event) {
        ItemStack held = event.getEntity().getItemInHand(event.getHand());
        // For fluid buckets, protects the neighbour on the clicked face, or the clicked block when
        // no face is given.
        if (held.is(Items.WATER_BUCKET) || held.is(Items.LAVA_BUCKET) || held.is(Items.POWDER_SNOW_BUCKET)) {
            protect(event.getLevel(), event.getFace() == null ? event.getPos() : event.getPos().relative(event.getFace()));
        }
    }

    /**
     * Order matters: hard blocks come first, then block entities. Non-water fluids are forbidden,
     * then water, air, vanilla ores, trees, replaceable plants and a fixed list of ground blocks
     * follow. Anything left is FORBIDDEN.
     */
    static VillagePlan.Cell classify(BlockState state) {
        if (state.is(Blocks.BEDROCK) || state.is(Blocks.BARRIER)
                || state.is(Blocks.END_PORTAL) || state.is(Blocks.END_PORTAL_FRAME)) return VillagePlan.Cell.HARD;
        if (state.hasBlockEntity()) return VillagePlan.Cell.FORBIDDEN;
        boolean water = !state.getFluidState().isEmpty()
                && (state.getFluidState().getType().isSame(Fluids.WATER)
                || state.getFluidState().is(FluidTags.WATER));
        if (!state.getFluidState().isEmpty() && !water) return VillagePlan.Cell.FORBIDDEN;
        if (water) return VillagePlan.Cell.WATER;
        if (state.isAir()) return VillagePlan.Cell.AIR;
        var key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // Any minecraft-namespace block whose id ends in _ore counts as soil instead of falling
        // through to FORBIDDEN.
        if (key.getNamespace().equals("minecraft") && key.getPath().endsWith("_ore")) {
            return VillagePlan.Cell.SOIL;
        }
        if (state.is(BlockTags.LEAVES) || state.is(BlockTags.LOGS)) return VillagePlan.Cell.TREE;
        if (state.canBeReplaced()) return water ? VillagePlan.Cell.WATER : VillagePlan.Cell.PLANT;
        if (state.is(BlockTags.DIRT) || state.is(BlockTags.SAND)
                || state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.TERRACOTTA)
                || state.is(Blocks.GRAVEL) || state.is(Blocks.CLAY) || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.MOSS_BLOCK) || state.is(Blocks.MUD) || state.is(Blocks.CALCITE)
                || state.is(Blocks.TUFF) || state.is(Blocks.SANDSTONE) || state.is(Blocks.RED_SANDSTONE)
                || state.is(Blocks.ICE) || state.is(Blocks.PACKED_ICE)
                || state.is(Blocks.RAW_COPPER_BLOCK) || state.is(Blocks.RAW_IRON_BLOCK)) {
            return VillagePlan.Cell.SOIL;
        }
        return VillagePlan.Cell.FORBIDDEN;
    }

    /**
     * Adapts the overworld to the plan's terrain interface. getChunkNow returns null for chunks
     * that are not loaded, so top and read rely on ready(x, z) having returned true first.
     */
    private record Terrain(ServerLevel level, VillagePlan plan, VillageChunkQueue chunks)
            implements VillagePlan.Terrain {

        @Override
        public boolean ready(int x, int z) {
            return chunks.ready(x, z);
        }

        private LevelChunk chunk(int x, int z) {
            // An arithmetic shift gives the chunk coordinate for negative values too, e.g. -1 >> 4
            // is -1, and x & 15 then gives local index 15.
            return level.getChunkSource().getChunkNow(x >> 4, z >> 4);
        }

        @Override
        public int top(int x, int z) {
            return chunk(x, z).getHeight(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15);
        }

        @Override
        public VillagePlan.Cell read(int x, int y, int z) {
            BlockPos pos = new BlockPos(x, y, z);
            LevelChunk chunk = chunk(x, z);
            // Positions outside the world border read as HARD so the plan never treats them as
            // workable.
            if (!level.getWorldBorder().isWithinBounds(pos)) return VillagePlan.Cell.HARD;
            // CHECK looks up an existing block entity without creating one.
            if (chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.CHECK) != null) {
                return VillagePlan.Cell.FORBIDDEN;
            }
            return classify(chunk.getBlockState(pos));
        }

        @Override
        public void write(int x, int y, int z, VillagePlan.Material material) {
            Block target = switch (material) {
                case AIR -> Blocks.AIR;
                case GRASS -> Blocks.GRASS_BLOCK;
                case DIRT -> Blocks.DIRT;
                case STONE -> Blocks.STONE;
            };
            BlockPos pos = new BlockPos(x, y, z);
            // Skips the protected house area, any block holding fluid (so water is kept) and
            // blocks already in the target state. A block entity is removed before replacement.
            if (HouseProtection.contains(level, pos)) return;
            BlockState old = level.getBlockState(pos);
            if (!old.getFluidState().isEmpty()) return;
            if (old == target.defaultBlockState()) return;
            if (old.hasBlockEntity()) level.removeBlockEntity(pos);
            // Flags 50 combine UPDATE_CLIENTS, UPDATE_KNOWN_SHAPE and UPDATE_SUPPRESS_DROPS.
            // Clients are told, neighbour shape updates are skipped and nothing drops.
            level.setBlock(pos, target.defaultBlockState(), 50);
        }

        @Override
        public boolean playerNear(int x, int z) {
            for (ServerPlayer player : level.players()) {
                // Tests a square of half-width 3 around the column centre. For column x 10 the
                // centre is 10.5, so a player at 13.4 is 2.9 away and counts as near.
                if (Math.abs(player.getX() - x - 0.5) < 3.0
                        && Math.abs(player.getZ() - z - 0.5) < 3.0) return true;
            }
            return false;
        }

        @Override
        public int minY() {
            return level.getMinBuildHeight();
        }

        @Override
        public int maxY() {
            // Vanilla's maximum build height is exclusive: it is one above the highest placeable
            // y.
            return level.getMaxBuildHeight();
        }
    }
}
