// Stand-in for Minecraft's Structure: a generated structure, with the placement of its structure set and the height
// its pieces span; only what npcplus calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class Structure {
    private final StructurePlacement placement;
    private final int minY;
    private final int maxY;

    public Structure(StructurePlacement placement, int minY, int maxY) {
        this.placement = placement;
        this.minY = minY;
        this.maxY = maxY;
    }

    public StructurePlacement placement() {
        return placement;
    }

    /** The start this structure has in a chunk its placement picks: one chunk wide, over its height. */
    public StructureStart start(int chunkX, int chunkZ) {
        return new StructureStart(this, new BoundingBox(chunkX << 4, minY, chunkZ << 4, (chunkX << 4) + 15, maxY, (chunkZ << 4) + 15));
    }
}
