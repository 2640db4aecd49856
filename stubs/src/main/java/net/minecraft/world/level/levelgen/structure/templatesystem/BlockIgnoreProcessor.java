// Stand-in for Minecraft's BlockIgnoreProcessor: drops the listed blocks from a placement; only the instance npcplus
// names.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockIgnoreProcessor extends StructureProcessor {
    public static final BlockIgnoreProcessor STRUCTURE_BLOCK = new BlockIgnoreProcessor(List.of(Blocks.STRUCTURE_BLOCK));
    /**
     * Decodes to STRUCTURE_BLOCK whatever the input, while Minecraft's codec reads the list of
     * blocks to ignore.
     */
    private static final MapCodec<BlockIgnoreProcessor> CODEC = MapCodec.unit(() -> STRUCTURE_BLOCK);
    private static final StructureProcessorType<BlockIgnoreProcessor> TYPE = () -> CODEC;
    private final List<Block> toIgnore;

    private BlockIgnoreProcessor(List<Block> toIgnore) {
        this.toIgnore = toIgnore;
    }

    @Override
    public StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos origin, BlockPos pivot,
            StructureTemplate.StructureBlockInfo raw, StructureTemplate.StructureBlockInfo placed, StructurePlaceSettings settings) {
        return toIgnore.contains(placed.state().getBlock()) ? null : placed;
    }

    @Override
    protected StructureProcessorType<?> getType() {
        return TYPE;
    }
}
