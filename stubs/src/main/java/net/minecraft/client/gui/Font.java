// Stand-in for Minecraft's Font: every character is 6 GUI pixels wide; only what npcplus
// calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public int width(String text) {
        return text.codePointCount(0, text.length()) * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int width) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, text.offsetByCodePoints(end, 1))) <= width)
            end = text.offsetByCodePoints(end, 1);
        return text.substring(0, end);
    }

    // Wraps at spaces where it can, at the width otherwise; a newline always breaks.
    public List<FormattedCharSequence> split(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            do {
                String line = plainSubstrByWidth(rest, Math.max(width, 6));
                if (line.length() < rest.length() && line.lastIndexOf(' ') > 0) line = line.substring(0, line.lastIndexOf(' ') + 1);
                rest = rest.substring(line.length());
                String shown = line.stripTrailing();
                lines.add(() -> shown);
            } while (!rest.isEmpty());
        }
        return lines;
    }
}
