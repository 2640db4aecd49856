// Stand-in for Minecraft's StructureProcessorType: a processor kind and its codec, registered in
// Registries.STRUCTURE_PROCESSOR.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.MapCodec;

public interface StructureProcessorType<P extends StructureProcessor> {
    MapCodec<P> codec();
}
