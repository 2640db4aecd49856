// Stand-in for Minecraft's Rotation: quarter turns about the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    private static final Direction[] ORDER = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    public Direction rotate(Direction direction) {
        for (int i = 0; i < 4; i++) if (ORDER[i] == direction) return ORDER[(i + ordinal()) % 4];
        return direction;
    }
}
