// Stand-in for Minecraft's StructureTemplateManager: reading a template from structure NBT, and the templates
// of loaded mods' data (data/<namespace>/structure/<path>.nbt on the class path), cached by id.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.nbt.CompoundTag;

public class StructureTemplateManager {
    private final java.util.Map<net.minecraft.resources.ResourceLocation, java.util.Optional<StructureTemplate>> loaded = new java.util.HashMap<>();

    public java.util.Optional<StructureTemplate> get(net.minecraft.resources.ResourceLocation id) {
        return loaded.computeIfAbsent(id, key -> {
            // Unlike Minecraft, which finds templates through data packs and the world's generated
            // folder, this stub reads only class-path files, and only for namespaces that ModList
            // reports as loaded.
            if (!net.neoforged.fml.ModList.get().isLoaded(key.getNamespace())) return java.util.Optional.empty();
            try (java.io.InputStream in = StructureTemplateManager.class.getResourceAsStream(
                    "/data/" + key.getNamespace() + "/structure/" + key.getPath() + ".nbt")) {
                if (in == null) return java.util.Optional.empty();
                return java.util.Optional.of(readStructure(net.minecraft.nbt.NbtIo.readCompressed(in, net.minecraft.nbt.NbtAccounter.unlimitedHeap())));
            } catch (java.io.IOException e) {
                return java.util.Optional.empty();
            }
        });
    }

    public StructureTemplate readStructure(CompoundTag tag) {
        StructureTemplate template = new StructureTemplate();
        template.load(tag);
        return template;
    }
}
