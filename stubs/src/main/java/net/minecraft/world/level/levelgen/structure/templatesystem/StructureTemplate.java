// Stand-in for Minecraft's StructureTemplate: the blocks of the vanilla structure NBT format (size, palette or
// palettes, blocks; entities are not read), placed unrotated through the settings' processors.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final List<List<StructureBlockInfo>> palettes = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }

    public Vec3i getSize() {
        return size;
    }

    private CompoundTag source = new CompoundTag();

    /** Writes the structure NBT the template was read from. */
    public CompoundTag save(CompoundTag tag) {
        for (String key : source.getAllKeys()) tag.put(key, source.get(key).copy());
        return tag;
    }

    void load(CompoundTag tag) {
        source = tag.copy();
        ListTag sizeTag = tag.getList("size", Tag.TAG_INT);
        size = new Vec3i(sizeTag.getInt(0), sizeTag.getInt(1), sizeTag.getInt(2));
        List<ListTag> stateLists = new ArrayList<>();
        if (tag.contains("palettes", Tag.TAG_LIST)) {
            ListTag all = tag.getList("palettes", Tag.TAG_LIST);
            for (int i = 0; i < all.size(); i++) stateLists.add(all.getList(i));
        } else {
            stateLists.add(tag.getList("palette", Tag.TAG_COMPOUND));
        }
        ListTag blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (ListTag states : stateLists) {
            List<BlockState> palette = new ArrayList<>();
            for (int i = 0; i < states.size(); i++) palette.add(state(states.getCompound(i)));
            List<StructureBlockInfo> infos = new ArrayList<>();
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag block = blocks.getCompound(i);
                ListTag pos = block.getList("pos", Tag.TAG_INT);
                infos.add(new StructureBlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)),
                        palette.get(block.getInt("state")), block.contains("nbt") ? block.getCompound("nbt") : null));
            }
            palettes.add(infos);
        }
    }

    private static BlockState state(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        Block block = id == null || !BuiltInRegistries.BLOCK.containsKey(id) ? Blocks.AIR : BuiltInRegistries.BLOCK.get(id);
        Map<String, String> properties = new HashMap<>();
        CompoundTag values = tag.getCompound("Properties");
        for (String key : values.getAllKeys()) properties.put(key, values.getString(key));
        // Every property name and value is kept here, while Minecraft's reader keeps only the
        // properties the block defines.
        return block.withProperties(properties);
    }

    public boolean placeInWorld(LevelAccessor level, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        if (palettes.isEmpty()) return false;
        // Picks the palette with the random passed in, while Minecraft draws it from the settings'
        // random for the position.
        List<StructureBlockInfo> blocks = palettes.get(palettes.size() == 1 ? 0 : random.nextInt(palettes.size()));
        if (blocks.isEmpty()) return false;
        for (StructureBlockInfo raw : blocks) {
            BlockPos pos = raw.pos();
            // Offsets each block without any rotation, mirror or bounds, which Minecraft's
            // settings apply.
            StructureBlockInfo info = new StructureBlockInfo(origin.offset(pos.getX(), pos.getY(), pos.getZ()), raw.state(), raw.nbt());
            for (StructureProcessor processor : settings.getProcessors()) {
                info = processor.processBlock(level, origin, pivot, raw, info, settings);
                if (info == null) break;
            }
            // The block's nbt is not loaded into a block entity here, unlike Minecraft, which
            // loads it after setting the block.
            if (info != null) level.setBlock(info.pos(), info.state(), flags);
        }
        return true;
    }
}
