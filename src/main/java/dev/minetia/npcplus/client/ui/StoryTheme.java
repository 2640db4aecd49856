/*
 * Draws the shared look of the NPC screens from StoryUiLayout.Rect values: a dimmed backdrop with
 * a framed window, inset panels, buttons with hover and selection states, text elided to fit, and
 * a thin scrollbar whose thumb position and track clicks go through UiScroll. The colour constants
 * are given without an alpha byte and are passed as text colours, while fills use full ARGB
 * values.
 */
package dev.minetia.npcplus.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Shared drawing primitives for the NPC screens. */
final class StoryTheme {
    static final int TEXT = 0xF1EEE6;
    static final int MUTED = 0xACB6C7;
    static final int GOLD = 0xE8C477;
    static final int GREEN = 0x9CD7AC;

    /**
     * The layers go in this order: the screen dim, a shadow offset 3 px right and 4 px down, the
     * window gradient, its border, a 2 px gold strip inside the top border, and then a divider 31
     * px below the top.
     */
    static void background(GuiGraphics g, int width, int height, StoryUiLayout.Rect frame) {
        g.fillGradient(0, 0, width, height, 0xA2090D15, 0xDD080B12);
        g.fill(frame.x() + 3, frame.y() + 4, frame.right() + 3, frame.bottom() + 4, 0x99000000);
        g.fillGradient(frame.x(), frame.y(), frame.right(), frame.bottom(),
                0xFA1A2230, 0xFB101721);
        border(g, frame, 0xFF495161);
        g.fill(frame.x() + 1, frame.y() + 1, frame.right() - 1, frame.y() + 3, 0xFFE8C477);
        g.hLine(frame.x() + 10, frame.right() - 11, frame.y() + 31, 0xFF394352);
    }

    static void panel(GuiGraphics g, StoryUiLayout.Rect r) {
        if (r.empty()) return;
        g.fill(r.x(), r.y(), r.right(), r.bottom(), 0xED0C131E);
        border(g, r, 0xFF303D50);
    }

    /**
     * GuiGraphics.hLine and vLine include both end points, so using right()-1 and bottom()-1 keeps
     * the outline inside the rectangle.
     */
    static void border(GuiGraphics g, StoryUiLayout.Rect r, int color) {
        if (r.empty()) return;
        g.hLine(r.x(), r.right() - 1, r.y(), color);
        g.hLine(r.x(), r.right() - 1, r.bottom() - 1, color);
        g.vLine(r.x(), r.y(), r.bottom() - 1, color);
        g.vLine(r.right() - 1, r.y(), r.bottom() - 1, color);
    }

    static void button(GuiGraphics g, Font font, StoryUiLayout.Rect r,
            String label, double mx, double my, boolean selected, boolean enabled) {
        if (r.empty()) return;
        // A disabled button never shows hover. Selection wins over hover for the fill colour, but
        // both get the gold border.
        boolean hovered = r.contains(mx, my) && enabled;
        g.fill(r.x(), r.y(), r.right(), r.bottom(),
                selected ? 0xFF344454 : hovered ? 0xFF344153 : 0xFF1E2938);
        border(g, r, selected || hovered ? 0xFFB69A60 : 0xFF4A5668);
        String text = elide(font, label, Math.max(0, r.width() - 8));
        g.drawString(font, text, r.x() + (r.width() - font.width(text)) / 2,
                r.y() + (r.height() - 9) / 2, enabled ? selected ? GOLD : TEXT : MUTED, false);
    }

    /**
     * Returns the text unchanged when it fits, otherwise as much of its start as fits before a
     * trailing ellipsis. It returns an empty string when the width is under 1 or too small even
     * for the ellipsis.
     */
    static String elide(Font font, String text, int width) {
        if (width < 1) return "";
        if (font.width(text) <= width) return text;
        String tail = "\u2026";
        if (font.width(tail) > width) return "";
        return font.plainSubstrByWidth(text, Math.max(0, width - font.width(tail))) + tail;
    }

    static void hint(GuiGraphics g, Font font, StoryUiLayout.Rect frame, String text) {
        g.drawString(font, elide(font, text, frame.width() - 24),
                frame.x() + 12, frame.bottom() - 15, MUTED, false);
    }

    static void scrollbar(GuiGraphics g, StoryUiLayout.Rect area, UiScroll scroll) {
        // Nothing is drawn when there is nothing to scroll. The 2 px bar sits 4 px in from the
        // area's right edge.
        if (scroll.maximum() == 0 || area.empty()) return;
        int x = area.right() - 4;
        g.fill(x, area.y(), x + 2, area.bottom(), 0xFF283447);
        g.fill(x, area.y() + scroll.thumbTop(), x + 2,
                area.y() + scroll.thumbTop() + scroll.thumbHeight(), 0xFFD0B371);
    }

    /**
     * The hit zone is the rightmost 7 px of the area, wider than the drawn bar, and the mouse y is
     * passed relative to the area top. Returns true only when the scrollbar took the click.
     */
    static boolean track(StoryUiLayout.Rect area, UiScroll scroll, double mx, double my) {
        if (scroll.maximum() <= 0 || mx < area.right() - 7 || mx >= area.right()
                || my < area.y() || my >= area.bottom()) return false;
        scroll.track(my - area.y());
        return true;
    }

    /**
     * Maps null to an empty component so callers can pass missing text straight through.
     */
    static Component literal(String text) {
        return Component.literal(text == null ? "" : text);
    }
}
