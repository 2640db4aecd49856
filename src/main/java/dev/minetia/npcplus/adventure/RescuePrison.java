/*
 * Describes the prison as a function from local coordinates relative to AdventureWorld.origin to a
 * block state. Campaign flags choose one of three layouts: the legacy box, a v2 whose two cells
 * copy a 7×7×7 template, or a v2 built from stone-brick masonry. upgrade walks the legacy box in
 * saved batches. If every block still matches, it switches the flags to v2 and resets the build
 * cursor; any mismatch pins the legacy layout. open clears the bars in front of both cells for
 * whichever layout is flagged, and the template is cached per server until clear drops it.
 */
package dev.minetia.npcplus.adventure;

import dev.minetia.npcplus.story.CampaignState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Prisión autocontenida de la campaña y su migración entre versiones.
 *
 * Nueva prisión con muros sólidos, capa de piedra
 * de soporte y dos celdas separadas.
 */
public final class RescuePrison {
    /**
     * 7×7×7 cell template; each v2 cell copies it when prison_reuses_irons is set.
     */
    public static final String TEMPLATE = "irons_spellbooks:pyromancer_tower/cellar_dungeon/jail_cell";

    private static MinecraftServer owner;
    /**
     * Maps a local template position to its state. It is empty when the template is missing, has
     * another size or has an empty palette, and positions it does not list read as air in block.
     */
    private static Map<BlockPos, BlockState> cell;

    public static boolean available(MinecraftServer server) {
        load(server);
        return !cell.isEmpty();
    }

    /**
     * Creates a fresh map before any check, so each early return leaves it empty but non-null.
     */
    private static void load(MinecraftServer server) {
        if (owner == server && cell != null) return;
        owner = server;
        cell = new HashMap<>();
        var template = server.overworld().getStructureManager().get(ResourceLocation.parse(TEMPLATE)).orElse(null);
        if (template == null || !template.getSize().equals(new Vec3i(7, 7, 7))) return;
        var tag = template.save(new CompoundTag());
        ListTag palette = tag.getList("palette", Tag.TAG_COMPOUND);
        if (palette.isEmpty()) return;
        java.util.List<BlockState> states = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) states.add(NbtUtils.readBlockState(
                BuiltInRegistries.BLOCK.asLookup(), palette.getCompound(i)));
        ListTag blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag entry = blocks.getCompound(i);
            ListTag xyz = entry.getList("pos", Tag.TAG_INT);
            BlockState state = states.get(entry.getInt("state"));
            // Marker blocks become polished andesite rather than air, so those positions stay
            // solid.
            if (state.is(Blocks.JIGSAW) || state.is(Blocks.STRUCTURE_BLOCK)) {
                state = Blocks.POLISHED_ANDESITE.defaultBlockState();
            }
            cell.put(new BlockPos(xyz.getInt(0), xyz.getInt(1), xyz.getInt(2)), state);
        }
    }

    /**
     * Bloque de la prisión en la posición local dada, según la versión construida:
     * la antigua, la v2 con la celda de la plantilla o la v2 de mampostería.
     */
    public static BlockState block(MinecraftServer server, int x, int y, int z) {
        CampaignState state = AdventureWorld.state(server);
        // Without prison_v2 the legacy layout is used, whatever the other flags say.
        if (!state.worldFlag("prison_v2")) return legacy(x, y, z);
        if (state.worldFlag("prison_reuses_irons")) {
            load(server);
            // Maps local x to template x: the first cell spans x 1–7 (cx 0–6) and the second x
            // 9–15. For example, x 12 gives cx 3, while x 8 gives cx 7 and falls through to the
            // frame.
            int cx = x >= 9 ? x - 9 : x - 1;
                // Template z 0–6 sits at local z 2–8; anything outside the cell box falls through
                // to the shared frame below.
                if (cx >= 0 && cx < 7 && z >= 2 && z <= 8 && y <= 6) {
                    // Bars across cx 1–5 on row z 3 override the template there and form each
                    // cell's front.
                    if (y >= 1 && y <= 3 && z == 3 && cx >= 1 && cx <= 5) return bars();
                    // A passage one block wide and three high, along cx 3 from z 4 to 7, is kept
                    // clear inside the cell.
                    if (y >= 1 && y <= 3 && z >= 4 && z <= 7 && cx == 3) {
                        return Blocks.AIR.defaultBlockState();
                    }
                    return cell.getOrDefault(new BlockPos(cx, y, z - 2), Blocks.AIR.defaultBlockState());
                }
        } else {
            boolean inside = (x >= 1 && x <= 7 || x >= 9 && x <= 15) && z >= 2 && z <= 8;
            if (inside) {
                // Side walls at each cell's x edges and the back wall at z 8; row z 2, in front of
                // the bars, stays open.
                boolean shell = x == 1 || x == 7 || x == 9 || x == 15 || z == 8;
                // Floor y 0, ceiling y 5 and the shell below the ceiling are masonry; above y 5
                // the cell box is air.
                if (y == 0 || y == 5 || shell && y < 5) return masonry(x, y, z);
                if (z == 3 && y < 5) return bars();
                return Blocks.AIR.defaultBlockState();
            }
        }
        // Frame floor is mossy where x+z is a multiple of 5, for example (2, 3), and plain stone
        // bricks elsewhere.
        if (y == 0) return (x + z) % 5 == 0 ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                : Blocks.STONE_BRICKS.defaultBlockState();
        // At the front centre pillar (x 8, z 0), chiseled bricks take y 1–3, so only y 4–5 of that
        // pillar come from masonry.
        if (x == 8 && z == 0 && y <= 3) return Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
        // Pillars stand at x 0, 8 and 16 on z 0 and 10, from y 1 to 5.
        if ((x == 0 || x == 8 || x == 16) && (z == 0 || z == 10) && y <= 5) {
            return masonry(x, y, z);
        }
        // A one-high wall on y 1 rims both sides and the back; the front at z 0 stays open between
        // the pillars.
        if (y == 1 && (x == 0 || x == 16 || z == 10)) return Blocks.STONE_BRICK_WALL.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    /**
     * Mossy when 3x+y+z is a multiple of 7, for example (1, 0, 4) gives 7. The result depends only
     * on position, so a block recomputed later always matches.
     */
    private static BlockState masonry(int x, int y, int z) {
        return (x * 3 + y + z) % 7 == 0 ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                : Blocks.STONE_BRICKS.defaultBlockState();
    }

    /**
     * East and west connections are set so the bars join into a line running along x, matching
     * their rows at z 3 or z 0.
     */
    public static net.minecraft.world.level.block.state.BlockState bars() {
        return Blocks.IRON_BARS.defaultBlockState().setValue(IronBarsBlock.EAST, true)
                .setValue(IronBarsBlock.WEST, true);
    }

    /**
     * Box spanning x 0–16, y 0–7 and z 0–10. It has a stone-brick floor, roof, walls at x 0, 8 and
     * 16 and a back wall at z 10, with bars across the front at z 0 and a lantern in each cell at
     * y 6.
     */
    public static BlockState legacy(int x, int y, int z) {
        if ((x == 4 || x == 12) && y == 6 && z == 5) return Blocks.LANTERN.defaultBlockState();
        if (y == 0 || y == 7 || x == 0 || x == 16 || x == 8 || z == 10) return Blocks.STONE_BRICKS.defaultBlockState();
        if (z == 0) return bars();
        return Blocks.AIR.defaultBlockState();
    }

    /**
     * Comprueba por tandas que la prisión antigua sigue intacta y, si lo está,
     * la marca para reconstruirla como v2; si alguien la modificó, se conserva.
     */
    public static void upgrade(MinecraftServer server) {
        CampaignState state = AdventureWorld.state(server);
        if (!state.worldFlag("prison_built") || state.worldFlag("prison_v2")
                || state.worldFlag("prison_keep_legacy") || AdventureWorld.released(server)
                || AdventureWorld.manual(server)) return;
        BlockPos base = AdventureWorld.origin(server);
        var level = server.overworld();
        // Nothing runs unless the chunk holding the origin is loaded.
        if (!level.hasChunk(base.getX() >> 4, base.getZ() >> 4)) return;
        // Pauses while any player is within 24 blocks of the 17×8×11 box.
        if (!level.getEntitiesOfClass(Player.class,
                new AABB(base).expandTowards(17, 8, 11).inflate(24)).isEmpty()) return;
        int i = (int) state.worldVariable("prison_upgrade_cursor");
        int work = 0;
        // Checks up to 64 of the 1496 positions per call. The index decodes x first, then z, then
        // y (187 = 17·11), so i 200 gives x 13, z 0, y 1.
        while (i < 17 * 8 * 11 && work++ < 64) {
            int x = i % 17, z = i / 17 % 11, y = i / 187;
            BlockPos at = base.offset(x, y, z);
            // An unloaded chunk ends the call without saving the cursor, so positions checked in
            // this call are checked again next time.
            if (!level.hasChunk(at.getX() >> 4, at.getZ() >> 4)) return;
            // Only the block type is compared, not its properties, so bar connections or lantern
            // state do not count as changes.
            if (level.getBlockState(at).getBlock() != legacy(x, y, z).getBlock()) {
                // The keep flag makes the check at the top skip every later upgrade call.
                state.worldFlag("prison_keep_legacy", true);
                return;
            }
            i++;
        }
        state.worldVariable("prison_upgrade_cursor", i);
        // After the last position the flags switch to v2: prison_built is cleared,
        // prison_build_cursor is reset to 0, and the template choice is fixed by whether the
        // template loads at this moment.
        if (i == 17 * 8 * 11) {
            state.worldFlag("prison_built", false);
            state.worldFlag("prison_v2", true);
            state.worldFlag("prison_reuses_irons", available(server));
            state.worldVariable("prison_build_cursor", 0L);
        }
    }

    /** Abre un hueco en los barrotes de ambas celdas (legacy o v2). */
    public static void open(MinecraftServer server) {
        CampaignState state = AdventureWorld.state(server);
        var level = server.overworld();
        var base = AdventureWorld.origin(server);
        if (state.worldFlag("prison_v2")) {
            // Tres columnas de barrotes frente al centro de cada celda.
            for (int x : new int[]{4, 12}) for (int cx = -1; cx <= 1; cx++) for (int y = 1; y <= 3; y++) {
                // x 4 and 12, each ±1, give columns 3–5 and 11–13 at y 1–3 on row z 3. These are
                // the middle three of the five bar columns in either v2 layout.
                level.setBlock(base.offset(x + cx, y, 3), Blocks.AIR.defaultBlockState(),
                        Block.UPDATE_ALL);
            }
            return;
        }
        // Legacy bars sit on z 0; columns 3–4 and 12–13 at y 1–3 open two columns per cell.
        for (int x : new int[]{3, 4, 12, 13}) for (int y = 1; y <= 3; y++) {
            level.setBlock(base.offset(x, y, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Drops the cached cell so the next load reads the template again.
     */
    public static void clear() {
        owner = null;
        cell = null;
    }

}
