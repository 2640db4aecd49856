// Stand-in for Minecraft's FormattedCharSequence: a line of plain text ready to draw, only what npcplus calls.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    String text();
}
