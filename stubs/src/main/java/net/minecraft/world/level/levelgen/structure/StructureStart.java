// Stand-in for Minecraft's StructureStart: a structure generated in a chunk and the box it covers.
package net.minecraft.world.level.levelgen.structure;

public record StructureStart(Structure structure, BoundingBox box) {
    public boolean isValid() {
        return box != null;
    }

    public BoundingBox getBoundingBox() {
        return box;
    }
}
