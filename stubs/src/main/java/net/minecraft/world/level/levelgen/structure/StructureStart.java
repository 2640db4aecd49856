// Stand-in for Minecraft's StructureStart: a structure generated in a chunk and the box it covers.
package net.minecraft.world.level.levelgen.structure;

public record StructureStart(Structure structure, BoundingBox box) {
    public boolean isValid() {
        return box != null;
    }

    public net.minecraft.world.level.ChunkPos getChunkPos() {
        net.minecraft.core.BlockPos center = box.getCenter();
        return new net.minecraft.world.level.ChunkPos(center.getX() >> 4, center.getZ() >> 4);
    }

    public BoundingBox getBoundingBox() {
        return box;
    }
}
