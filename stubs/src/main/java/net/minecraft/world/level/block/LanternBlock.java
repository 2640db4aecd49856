// Stand-in for Minecraft's LanternBlock: only its state properties.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public final class LanternBlock {
    public static final Property<Boolean> HANGING = new Property<>("hanging");

    private LanternBlock() {
    }
}
