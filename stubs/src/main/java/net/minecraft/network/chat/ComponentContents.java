// Stand-in for Minecraft's ComponentContents: what a component is made of; only what npcplus names.
package net.minecraft.network.chat;

public interface ComponentContents {
}
