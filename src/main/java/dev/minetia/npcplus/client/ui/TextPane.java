/*
 * Collects wrapped lines with precomputed content offsets, then draws the visible ones clipped to
 * an area and shifted by its UiScroll. Callers build content with clear, add and gap, then call
 * draw each frame, which also resizes the scroll to the current content height.
 */
package dev.minetia.npcplus.client.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Wrapped, scrollable text area. */
final class TextPane {
    private record Line(FormattedCharSequence text, int y, int color) {
    }

    private final List<Line> lines = new ArrayList<>();
    final UiScroll scroll = new UiScroll();
    /**
     * Running content height in pixels, which is also the y offset of the next line added.
     */
    private int height;

    void clear() {
        lines.clear();
        height = 0;
    }

    void gap(int pixels) {
        height += pixels;
    }

    void add(Font font, Component text, int width, int color, int after) {
        // Each wrapped line takes 12 px, and after adds extra space once below the whole block. A
        // width under 1 is treated as 1.
        for (var line : font.split(text, Math.max(1, width))) {
            lines.add(new Line(line, height, color));
            height += 12;
        }
        height += after;
    }

    void draw(GuiGraphics g, Font font, StoryUiLayout.Rect area, boolean end) {
        // The extra 12 px covers the 6 px top inset and an equal margin below. When end is set,
        // the view jumps to the bottom after resizing.
        scroll.size(height + 12, area.height());
        if (end) scroll.end();
        if (area.empty()) return;
        g.enableScissor(area.x(), area.y(), area.right(), area.bottom());
        try {
        for (var line : lines) {
            int y = area.y() + 6 + line.y - scroll.offset();
            // Lines whose 9 px of text lie entirely outside the area are skipped.
            if (y + 9 <= area.y() || y >= area.bottom()) continue;
            g.drawString(font, line.text, area.x() + 8, y, line.color, false);
        }
        } finally {
            // Flush queued text while the scissor is still active.
            try {
                g.flush();
            } finally {
                g.disableScissor();
            }
        }
        StoryTheme.scrollbar(g, area, scroll);
    }

    boolean click(StoryUiLayout.Rect area, double x, double y) {
        return StoryTheme.track(area, scroll, x, y);
    }

    boolean wheel(StoryUiLayout.Rect area, double x, double y, double delta) {
        if (!area.contains(x, y)) return false;
        // The delta is negated and scaled, so one wheel step of +1 passes -26 to the scroll.
        scroll.by(-delta * 26);
        return true;
    }
}
