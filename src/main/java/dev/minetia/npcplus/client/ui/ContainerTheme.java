package dev.minetia.npcplus.client.ui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.inventory.Slot;

/** Story-themed backgrounds, labels and slots for container screens. */
public final class ContainerTheme {
    private ContainerTheme() {}
    /** Vanilla's default label grey becomes the theme's accent colour. */
    public static int label(int original) { return (original & 0xffffff) == 0x404040 ? StoryTheme.GOLD : original; }
    /**
     * Panels under 4 pixels in either size are skipped, because the inset lines below run from x+3
     * to x+width-4 and need that much room.
     */
    public static void panel(GuiGraphics g, AbstractContainerScreen<?> screen, int x, int y, int width, int height) {
        if (width < 4 || height < 4) return;
        if (screen instanceof InventoryScreen) {
            // Wash around the player model area, which only gets its own border.
            wash(g, x, y, width, 6); wash(g, x, y + 6, 25, 78); wash(g, x + 80, y + 6, Math.max(0, width - 80), 78);
            // The four washes leave the 55x78 player model box at x+25, y+6 unfilled, and it gets
            // only the border below. Widths and heights that would go negative on small panels are
            // clamped here or dropped by wash.
            wash(g, x, y + 84, width, Math.max(0, height - 84));
            StoryTheme.border(g, new StoryUiLayout.Rect(x + 25, y + 6, 55, 78), 0xff495161);
        } else wash(g, x, y, width, height);
        StoryUiLayout.Rect frame = new StoryUiLayout.Rect(x, y, width, height); StoryTheme.border(g, frame, 0xff687181);
        // Accent highlight one pixel below the top edge and a dark line one pixel above the bottom
        // edge.
        g.hLine(x + 3, x + width - 4, y + 1, 0xffe8c477); g.hLine(x + 3, x + width - 4, y + height - 2, 0xff4a3f2d);
    }
    /**
     * Zero or negative sizes draw nothing, so callers can pass clamped leftovers without checking.
     */
    private static void wash(GuiGraphics g, int x, int y, int width, int height) { if (width > 0 && height > 0) g.fillGradient(x, y, x + width, y + height, 0x991a2230, 0xb0101721); }
    /** Darkens an active slot and outlines it. */
    public static void slot(GuiGraphics g, Slot slot) { if (!slot.isActive()) return; int x = slot.x, y = slot.y; g.fill(x, y, x + 16, y + 16, 0xff14202d); StoryTheme.border(g, new StoryUiLayout.Rect(x - 1, y - 1, 18, 18), 0xff566176); g.hLine(x, x + 15, y + 16, 0xff8791a0); }
    /** Recipe book backdrop: wash, border and top highlight. */
    public static void recipeBackground(GuiGraphics g, int x, int y, int width, int height) { wash(g, x, y, width, height); StoryTheme.border(g, new StoryUiLayout.Rect(x, y, width, height), 0xff687181); g.hLine(x + 3, x + width - 4, y + 1, 0xffe8c477); }
}
