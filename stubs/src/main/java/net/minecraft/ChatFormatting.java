// Stand-in for Minecraft's ChatFormatting: only the colours npcplus names.
package net.minecraft;

public enum ChatFormatting {
    BOLD, GOLD, GREEN
}
