// Stand-in for Minecraft's AttachFace: where a lever or button hangs.
package net.minecraft.world.level.block.state.properties;

public enum AttachFace {
    FLOOR, WALL, CEILING
}
