// Stand-in for Minecraft's LeverBlock: only its state properties.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.Property;

public final class LeverBlock {
    /**
     * Minecraft's LeverBlock also has a POWERED property, which this stub lacks.
     */
    public static final Property<AttachFace> FACE = new Property<>("face");
    public static final Property<Direction> FACING = new Property<>("facing");

    private LeverBlock() {
    }
}
