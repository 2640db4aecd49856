// Stand-in for Minecraft's Property: a block state property; a state keeps each value by its name.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public record Property<T>(String name) {
    public String valueName(T value) {
        return value.toString().toLowerCase(Locale.ROOT);
    }
}
