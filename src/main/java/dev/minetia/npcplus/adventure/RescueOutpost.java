/*
 * Loads a 34×16×26 structure template once per server into an ordered list of local block
 * placements. It then places that list beside the prison, a few blocks per call, at a corner taken
 * from AdventureWorld.origin. Progress is kept in the campaign state: the prison_has_outpost flag
 * means the annex is wanted, prison_outpost_cursor counts the entries already placed, and
 * prison_outpost_built ends the work. extendExisting decides whether an already built prison gets
 * the annex and then calls build, which callers repeat until it returns true. clear drops the
 * cached list so the next call reloads it.
 */
package dev.minetia.npcplus.adventure;

import dev.minetia.npcplus.story.CampaignState;
import dev.minetia.npcplus.world.VillageChunkQueue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;

/**
 * El corral exterior: un {@code kingsandmonsters:ogre_outpost/variant_1} de 34×16×26
 * colocado junto a la prisión; si la plantilla falta o tiene otro tamaño no se coloca.
 * Al terminar se talla un camino de acceso hasta la prisión.
 */
public final class RescueOutpost {

    public static final String TEMPLATE = "kingsandmonsters:ogre_outpost/variant_1";

    /**
     * One template entry: its position relative to the template corner, the block state to set,
     * and a copy of its block entity data, or null when the entry had none.
     */
    private record Part(BlockPos at, BlockState state, CompoundTag data) {
    }

    /**
     * Server the cached list belongs to; a different server instance makes load rebuild the list.
     */
    private static MinecraftServer owner;
    /**
     * Cached placements in template order. It is null until the first load and empty when the
     * template is missing or malformed, and available and build treat empty as unavailable.
     */
    private static List<Part> blocks;

    /**
     * Returns at once when the cache already belongs to this server. Otherwise it creates a fresh
     * empty list before any check, so every early return leaves an empty, non-null list.
     */
    private static void load(MinecraftServer server) {
        if (owner == server && blocks != null) return;
        owner = server;
        blocks = new ArrayList<>();
        ServerLevel level = server.overworld();
        StructureTemplate template = level.getStructureManager()
                .get(ResourceLocation.parse(TEMPLATE)).orElse(null);
        if (template == null || !template.getSize().equals(new Vec3i(34, 16, 26))) return;
        CompoundTag tag = template.save(new CompoundTag());
        ListTag palette = tag.getList("palette", Tag.TAG_COMPOUND);
        List<BlockState> states = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) {
            // Palette index i becomes list index i, because each block entry refers to its state
            // by that index.
            states.add(NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(),
                    palette.getCompound(i)));
        }
        if (states.isEmpty()) return;
        ListTag all = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < all.size(); i++) {
            CompoundTag entry = all.getCompound(i);
            ListTag xyz = entry.getList("pos", Tag.TAG_INT);
            BlockState state = states.get(entry.getInt("state"));
            // Jigsaw and structure blocks are template markers; they are placed as air so no
            // marker block ends up in the world.
            if (state.is(Blocks.JIGSAW) || state.is(Blocks.STRUCTURE_BLOCK)) {
                state = Blocks.AIR.defaultBlockState();
            }
            blocks.add(new Part(new BlockPos(xyz.getInt(0), xyz.getInt(1), xyz.getInt(2)),
                    state, entry.contains("nbt") ? entry.getCompound("nbt").copy() : null));
        }
    }

    /** Si la prisión ya está construida, le añade el corral. */
    public static void extendExisting(MinecraftServer server,
                                      VillageChunkQueue chunks) {
        CampaignState state = AdventureWorld.state(server);
        // Only a built prison that is neither released nor under manual control gets the annex.
        if (!state.worldFlag("prison_built") || AdventureWorld.released(server)
                || AdventureWorld.manual(server)) return;
        if (state.worldFlag("prison_outpost_built")) return;
        if (available(server)) {
            if (!state.worldFlag("prison_has_outpost")) {
                // The search covers a 34×26 area, 16 high, at origin plus (−8, 0, 13), the same
                // corner build uses. A null result leaves prison_has_outpost unset, so the search
                // runs again on a later call.
                BlockPos outpostSite = MissionSites.findAt(server, "rescate_anexo",
                        34, 26, 16, chunks, AdventureWorld.origin(server).offset(-8, 0, 13));
                if (outpostSite == null) return;
                state.worldFlag("prison_has_outpost", true);
            }
            // Also reached when the flag was set earlier, which resumes an unfinished build.
            build(server, chunks);
        }
    }

    /**
     * Loads the template if needed; false means the template is missing, has another size or has
     * an empty palette.
     */
    public static boolean available(MinecraftServer server) {
        load(server);
        return !blocks.isEmpty();
    }

    /**
     * Coloca el corral por tandas; devuelve {@code true} cuando está terminado
     * o cuando no hace falta construirlo.
     */
    public static boolean build(MinecraftServer server,
                                VillageChunkQueue chunks) {
        CampaignState state = AdventureWorld.state(server);
        // An annex that is not wanted counts as done, so callers stop waiting on it.
        if (!state.worldFlag("prison_has_outpost")) return true;
        if (state.worldFlag("prison_outpost_built")) return true;
        load(server);
        // With no template this keeps returning false, so the outpost is never marked built.
        if (blocks.isEmpty()) return false;
        // Template origin in the world; it must match the corner used for the site search.
        BlockPos corner = AdventureWorld.origin(server).offset(-8, 0, 13);
        ServerLevel level = server.overworld();
        // Pins x from corner−1 to corner+34 and z from corner−14 to corner+26. That covers the
        // 34×26 footprint with a margin, plus the access path, which starts at origin z−1.
        if (!chunks.pinArea(corner.getX() - 1, corner.getZ() - 14, 36, 41)) return false;
        // Terrain is prepared only before the first block is placed (cursor 0). If preparation is
        // not finished, the call returns false and retries next time.
        if (state.worldVariable("prison_outpost_cursor") == 0L
                && !RescueTerrain.prepare(server, "outpost", corner, 34, 26, 16, chunks)) {
            return false;
        }
        // Placement pauses while any player is within 4 blocks of the 34×16×26 box.
        if (!level.getEntitiesOfClass(Player.class,
                new AABB(corner).expandTowards(34, 16, 26).inflate(4)).isEmpty()) {
            return false;
        }
        int i = (int) state.worldVariable("prison_outpost_cursor");
        int work = 0;
        // Each call handles at most 96 entries or about one millisecond, whichever ends first; 960
        // entries, for example, take at least ten calls.
        long deadline = System.nanoTime() + 1_000_000L;
        while (i < blocks.size() && work++ < 96 && System.nanoTime() < deadline) {
            Part part = blocks.get(i++);
            BlockPos at = corner.offset(part.at);
            // Suppressing drops keeps replaced blocks from dropping items, and the known-shape
            // flag skips neighbour shape updates while the structure is half placed.
            level.setBlock(at, part.state,
                    Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_SUPPRESS_DROPS);
            if (part.data != null) {
                BlockEntity blockEntity = level.getBlockEntity(at);
                if (blockEntity != null) {
                    // Data is applied only after setBlock has created the block entity at that
                    // position.
                    blockEntity.loadWithComponents(part.data, level.registryAccess());
                    blockEntity.setChanged();
                }
            }
            // Rellena con tierra bajo la base, hasta 8 bloques o hasta dar con suelo o fluido.
            if (part.at.getY() == 0 && !part.state.isAir()) {
                for (int down = 1; down <= 8; down++) {
                    BlockPos below = at.below(down);
                    BlockState old = level.getBlockState(below);
                    // Stops at the first fluid or solid, non-replaceable block, so existing ground
                    // is never overwritten.
                    if (!old.getFluidState().isEmpty() || !(old.isAir() || old.canBeReplaced())) break;
                    level.setBlock(below, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        // The cursor is saved on every call, so a restart resumes at the next unplaced entry.
        state.worldVariable("prison_outpost_cursor", i);
        if (i < blocks.size()) return false;

        // Access path, two blocks wide at origin x−2 and x−1, running from z−1 to z+14. It reaches
        // into the outpost footprint, which starts at z+13, and three blocks of headroom are
        // cleared above it.
        BlockPos door = AdventureWorld.origin(server);
        for (int z = -1; z <= 14; z++) for (int x = -2; x <= -1; x++) {
            BlockPos at = door.offset(x, 0, z);
            level.setBlock(at, Blocks.DIRT_PATH.defaultBlockState(), Block.UPDATE_ALL);
            for (int y = 1; y <= 3; y++) {
                level.setBlock(at.above(y), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // Set only after every entry and the path are placed; later calls return true at once.
        state.worldFlag("prison_outpost_built", true);
        return true;
    }

    /**
     * Drops the cache so the next load reads the template again.
     */
    public static void clear() {
        owner = null;
        blocks = null;
    }
}
