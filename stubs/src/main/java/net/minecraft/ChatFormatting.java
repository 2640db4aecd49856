// Stand-in for Minecraft's ChatFormatting: only the colours and styles npcplus names.
package net.minecraft;

public enum ChatFormatting {
    GOLD, GREEN, BOLD
}
