package dev.minetia.npcplus.world;

/**
 * A block box whose min and max corners are both inclusive.
 */
public record HouseBounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    public boolean contains(int x, int y, int z) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }
}
