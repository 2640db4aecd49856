// Stand-in for Minecraft's TranslatableContents: a component's translation key; only what npcplus calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String getKey) implements ComponentContents {
}
