// Stand-in for Minecraft's StructurePlaceSettings: the processors of a placement (no rotation or mirror), only what
// npcplus calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

public class StructurePlaceSettings {
    private final List<StructureProcessor> processors = new ArrayList<>();
    private boolean ignoreEntities;

    public StructurePlaceSettings setIgnoreEntities(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    public StructurePlaceSettings addProcessor(StructureProcessor processor) {
        processors.add(processor);
        return this;
    }

    public List<StructureProcessor> getProcessors() {
        return processors;
    }
}
