// Stand-in for Minecraft's BuiltInRegistries: the registries npcplus reads, filled at bootstrap. BIOME stands in
// for the server's biome registry (one per game here).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Fluid> FLUID = new Registry<>(Registries.FLUID);
    public static final Registry<Biome> BIOME = new Registry<>(Registries.BIOME);
    public static final Registry<net.minecraft.world.level.levelgen.structure.Structure> STRUCTURE = new Registry<>(Registries.STRUCTURE);
    public static final Registry<StructureProcessorType<?>> STRUCTURE_PROCESSOR = new Registry<>(Registries.STRUCTURE_PROCESSOR);
    // Stands in for the server's structure registry too; the vanilla structures npcplus names (a stronghold on rings
    // of 128 starts, as the game places them). Other mods' structures are absent.

    static {
        EntityType.bootstrap();
        Fluids.bootstrap();
        Blocks.bootstrap();
        net.minecraft.world.item.Items.bootstrap();
        Registry.register(BIOME, ResourceLocation.withDefaultNamespace("plains"), new Biome(0.8F, true));
        Registry.register(BIOME, ResourceLocation.withDefaultNamespace("desert"), new Biome(2.0F, false));
        BIOME.bindTag(net.minecraft.tags.BiomeTags.IS_TAIGA,
                Registry.register(BIOME, ResourceLocation.withDefaultNamespace("taiga"), new Biome(0.25F, true)));
        Registry.register(STRUCTURE, ResourceLocation.withDefaultNamespace("stronghold"), new net.minecraft.world.level.levelgen.structure.Structure(
                new net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement(32, 3, 128), 10, 50));
        // A plains village, which the flat host world never generates by itself (/place structure places one).
        Registry.register(STRUCTURE, ResourceLocation.withDefaultNamespace("village_plains"), new net.minecraft.world.level.levelgen.structure.Structure(
                new net.minecraft.world.level.levelgen.structure.placement.StructurePlacement() {
                    @Override
                    public boolean isStructureChunk(net.minecraft.world.level.chunk.ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
                        return false;
                    }
                }, 60, 80));
    }

    private BuiltInRegistries() {
    }

    public static Registry<?> byKey(net.minecraft.resources.ResourceKey<?> key) {
        if (key.equals(Registries.ITEM)) return ITEM;
        if (key.equals(Registries.ENTITY_TYPE)) return ENTITY_TYPE;
        if (key.equals(Registries.BLOCK)) return BLOCK;
        if (key.equals(Registries.FLUID)) return FLUID;
        if (key.equals(Registries.BIOME)) return BIOME;
        if (key.equals(Registries.STRUCTURE_PROCESSOR)) return STRUCTURE_PROCESSOR;
        if (key.equals(Registries.STRUCTURE)) return STRUCTURE;
        return null;
    }
}
