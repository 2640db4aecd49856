/*
 * Structure processor that drops template blocks already present in the world with the same state.
 * Each instance counts the skipped and written blocks, so a caller can read the totals after one
 * placement. Its type is registered under the npcplus namespace on the mod event bus.
 */
package dev.minetia.npcplus.world;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "npcplus", bus = EventBusSubscriber.Bus.MOD)
public final class SkipUnchangedProcessor extends StructureProcessor {
    private static final MapCodec<SkipUnchangedProcessor> CODEC = MapCodec.unit(SkipUnchangedProcessor::new);
    /**
     * The codec has no fields, so every decoded processor starts with zero counts.
     */
    private static final StructureProcessorType<SkipUnchangedProcessor> TYPE = () -> CODEC;
    private long skipped;
    private long written;

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(Registries.STRUCTURE_PROCESSOR,
                ResourceLocation.fromNamespaceAndPath("npcplus", "skip_unchanged"), () -> TYPE);
    }

    public static boolean redundant(BlockState before, BlockState desired, CompoundTag nbt) {
        // Blocks with NBT or a block entity are always written. Block states are shared canonical
        // objects, so == compares the full state including properties.
        return nbt == null && !desired.hasBlockEntity() && before == desired;
    }

    @Override
    public StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos origin, BlockPos pivot,
            StructureTemplate.StructureBlockInfo raw, StructureTemplate.StructureBlockInfo placed,
            StructurePlaceSettings settings) {
        // Returning null removes the block from placement and leaves the world block as it was.
        if (redundant(level.getBlockState(placed.pos()), placed.state(), placed.nbt())) {
            skipped++;
            return null;
        }
        written++;
        return placed;
    }

    @Override protected StructureProcessorType<?> getType() { return TYPE; }
    public long skipped() { return skipped; }

    public long written() { return written; }
}
