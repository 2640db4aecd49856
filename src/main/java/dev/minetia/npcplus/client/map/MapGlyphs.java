/*
 * Small drawing helpers for the map: a framed square marker, a rotated player arrow and compass
 * letters at a view's edges. Each draws straight into the given GuiGraphics and keeps no state.
 */
package dev.minetia.npcplus.client.map;

import com.mojang.math.Axis;

import dev.minetia.npcplus.map.MapProjection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class MapGlyphs {
    private MapGlyphs(){}
    public static void cube(GuiGraphics g, int x, int y, int color) {
        g.fill(x - 3, y - 3, x + 4, y + 4, 0xff080d15);
        g.fill(x - 2, y - 2, x + 3, y + 3, 0xff000000 | color);
        // Masking with 0xfefefe before halving clears each channel's low bit so the shift cannot
        // spill into the next channel, giving a darker lower-left part.
        g.fill(x - 2, y, x, y + 3, 0xff000000 | ((color & 0xfefefe) >> 1));
        g.hLine(x - 2, x + 2, y - 2, 0xffe2deff);
    }
    public static void player(GuiGraphics g, double x, double y, float yaw) {
        // Drawn at depth 20 so it sits above the markers, and turned by yaw plus 180 degrees to
        // match the player's facing.
        g.pose().pushPose(); g.pose().translate(x, y, 20); g.pose().mulPose(Axis.ZP.rotationDegrees(yaw + 180));
        for (int row = 0; row < 10; row++) {
            // Outline rows are one pixel wider than the fill on each side, widening to the middle
            // and narrowing again to a minimum half-width of 1.
            int half = row < 6 ? row / 2 : Math.max(1, (9 - row) / 2);
            g.hLine(-half - 1, half + 1, row - 6, 0xff07101f);
        }
        for (int row = 0; row < 9; row++) {
            // Fill rows above row 5 are light and the lower rows blue.
            int half = row < 6 ? row / 2 : Math.max(0, (8 - row) / 2);
            g.hLine(-half, half, row - 6, row < 5 ? 0xffe9f6ff : 0xff69b9ff);
        }
        g.pose().popPose();
    }
    public static void cardinals(GuiGraphics g, MapProjection v) {
        Font font = Minecraft.getInstance().font;
        g.drawString(font,"N",v.x()+v.width()/2-3,v.y()+3,0xffffe3a3,true);
        g.drawString(font,"S",v.x()+v.width()/2-3,v.y()+v.height()-11,0xfff0f2f5,true);
        g.drawString(font,"O",v.x()+3,v.y()+v.height()/2-4,0xfff0f2f5,true);
        g.drawString(font,"E",v.x()+v.width()-9,v.y()+v.height()/2-4,0xfff0f2f5,true);
    }
}
