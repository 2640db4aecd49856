// Stand-in for Minecraft's LeavesBlock: only its state properties.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public final class LeavesBlock {
    public static final Property<Integer> DISTANCE = new Property<>("distance");

    private LeavesBlock() {
    }
}
