// Stand-in for Minecraft's WidgetSprites: a widget's sprite, and the one it shows while focused.
package net.minecraft.client.gui.components;

import net.minecraft.resources.ResourceLocation;

public record WidgetSprites(ResourceLocation enabled, ResourceLocation enabledFocused) {
}
