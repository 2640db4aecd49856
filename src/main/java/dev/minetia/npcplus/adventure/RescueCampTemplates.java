/*
 * Turns one of four fixed-size 34×16×26 structure templates into a list of block parts, rotated so
 * the template's north side faces a requested direction. get loads the template, rejects
 * unexpected sizes or unknown blocks, neutralises jigsaws, structure blocks, spawners and
 * container contents, remaps coordinates, and caches the result per variant and direction. clear
 * discards every cached blueprint so the next get reads the templates again.
 */
package dev.minetia.npcplus.adventure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

final class RescueCampTemplates {
    /**
     * at is relative to the blueprint's corner after rotation. data is the block-entity tag, or
     * null when there is none.
     */
    record Part(BlockPos at, BlockState state, CompoundTag data) {}
    /**
     * width and depth are post-rotation, so a quarter turn gives 26×34 instead of 34×26.
     */
    record Blueprint(int width, int height, int depth, Direction door, List<Part> parts) {}
    private static final Map<String, Blueprint> CACHE = new HashMap<>();

    static Blueprint get(MinecraftServer server, int requestedVariant, Direction doorDirection) {
        // La variante se normaliza al rango 1-4; la caché distingue variante y orientación.
        int variant = 1 + Math.floorMod(requestedVariant, 4);
        String cacheKey = variant + "_" + doorDirection;
        // Failed loads return null before anything is stored, so they are retried on each call.
        if (CACHE.containsKey(cacheKey)) return CACHE.get(cacheKey);
        StructureTemplate template = server.overworld().getStructureManager()
                .get(ResourceLocation.fromNamespaceAndPath("kingsandmonsters", "ogre_outpost/variant_" + variant))
                .orElse(null);
        // The hard-coded 33 and 25 in the coordinate remapping rely on exactly this size.
        if (template == null || !template.getSize().equals(new Vec3i(34, 16, 26))) return null;
        Rotation rotation = Rotation.NONE;
        // Picks the rotation that turns NORTH into doorDirection. For UP or DOWN none matches, so
        // it stays NONE.
        for (Rotation candidate : Rotation.values()) {
            if (candidate.rotate(Direction.NORTH) == doorDirection) { rotation = candidate; break; }
        }
        boolean swapped = rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90;
        CompoundTag tag = template.save(new CompoundTag());
        ListTag paletteTag = tag.getList("palette", Tag.TAG_COMPOUND);
        java.util.ArrayList<BlockState> palette = new java.util.ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) {
            CompoundTag state = paletteTag.getCompound(i);
            // A single unknown block name rejects the whole blueprint instead of placing it
            // partly.
            if (!BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse(state.getString("Name")))) return null;
            palette.add(NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), state));
        }
        if (palette.isEmpty()) return null;
        ListTag blocksTag = tag.getList("blocks", Tag.TAG_COMPOUND);
        java.util.ArrayList<Part> parts = new java.util.ArrayList<>();
        for (int i = 0; i < blocksTag.size(); i++) {
            CompoundTag block = blocksTag.getCompound(i);
            ListTag pos = block.getList("pos", Tag.TAG_INT);
            int x = pos.getInt(0), y = pos.getInt(1), z = pos.getInt(2);
            // Each block's "state" is an index into the palette list built above.
            BlockState state = palette.get(block.getInt("state"));
            CompoundTag data = block.contains("nbt") ? block.getCompound("nbt").copy() : null;
            // Jigsaw and structure blocks become air, spawners become hay, and their tags are
            // dropped.
            if (state.is(Blocks.JIGSAW) || state.is(Blocks.STRUCTURE_BLOCK)) { state = Blocks.AIR.defaultBlockState(); data = null; }
            if (state.is(Blocks.SPAWNER) || state.is(Blocks.TRIAL_SPAWNER)) { state = Blocks.HAY_BLOCK.defaultBlockState(); data = null; }
            // Los contenedores se colocan sin tabla de botín ni objetos.
            if (data != null) { data.remove("LootTable"); data.remove("LootTableSeed"); data.remove("Items"); }
            // 33 and 25 are the largest x and z of the unrotated template. Example: a CLOCKWISE_90
            // turn maps (x=0, z=0) to (25, 0) and (33, 25) to (0, 33), which fits the swapped
            // 26×34 footprint.
            int rx = x, rz = z;
            switch (rotation) {
                case CLOCKWISE_90 -> { rx = 25 - z; rz = x; }
                case CLOCKWISE_180 -> { rx = 33 - x; rz = 25 - z; }
                case COUNTERCLOCKWISE_90 -> { rx = z; rz = 33 - x; }
                default -> {}
            }
            // state.rotate turns direction-dependent properties, such as facing, to match the
            // remapped position.
            parts.add(new Part(new BlockPos(rx, y, rz), state.rotate(rotation), data));
        }
        // Orders parts bottom layer first, then by z, then by x within each layer.
        parts.sort(Comparator.comparingInt((Part p) -> p.at.getY()).thenComparingInt(p -> p.at.getZ()).thenComparingInt(p -> p.at.getX()));
        // List.copyOf gives an unmodifiable list, so cached blueprints shared between callers
        // cannot be altered through it.
        Blueprint blueprint = new Blueprint(swapped ? 26 : 34, 16, swapped ? 34 : 26, doorDirection, List.copyOf(parts));
        CACHE.put(cacheKey, blueprint);
        return blueprint;
    }

    static void clear() { CACHE.clear(); }
}
