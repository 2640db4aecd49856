// Stand-in for Minecraft's FenceBlock: only its connection properties.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public final class FenceBlock {
    public static final Property<Boolean> NORTH = new Property<>("north"), EAST = new Property<>("east"),
            SOUTH = new Property<>("south"), WEST = new Property<>("west");

    private FenceBlock() {
    }
}
