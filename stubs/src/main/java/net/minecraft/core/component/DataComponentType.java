// Stand-in for Minecraft's DataComponentType: the key of one item stack component.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
