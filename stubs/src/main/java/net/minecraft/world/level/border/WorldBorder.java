// Stand-in for Minecraft's WorldBorder: the default border (centre 0, 0), only what npcplus calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private final double centerX = 0, centerZ = 0, size = 5.9999968E7;

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > centerX - size / 2 && pos.getX() < centerX + size / 2
                && pos.getZ() + 1 > centerZ - size / 2 && pos.getZ() < centerZ + size / 2;
    }
}
