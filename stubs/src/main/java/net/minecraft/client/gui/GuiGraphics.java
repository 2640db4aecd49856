// Stand-in for Minecraft's GuiGraphics: nothing is rasterised; the text and the shapes a frame is asked to draw
// are recorded so a screen can be read. Only what npcplus calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {
    }

    public record Shape(String kind, int x1, int y1, int x2, int y2, int color) {
    }

    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
    public final List<Text> texts = new ArrayList<>();
    public final List<Shape> shapes = new ArrayList<>();
    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    /**
     * This stub ignores the colour. Minecraft tints everything drawn afterwards, but recorded
     * colours never show that tint.
     */
    public void setColor(float red, float green, float blue, float alpha) {
    }

    /**
     * Coordinates are recorded as given. Transforms pushed on pose() are not applied here, unlike
     * in Minecraft.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text, x, y, color));
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        drawString(font, text.getString(), x + 12, y - 12, 0xFFFFFFFF, true);
    }

    public void renderTooltip(Font font, net.minecraft.world.item.ItemStack stack, int x, int y) {
        renderTooltip(font, stack.getHoverName(), x, y);
    }

    // An item is recorded as a 16x16 shape named by its id; a count other than one is drawn as text.
    public void renderItem(net.minecraft.world.item.ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) shapes.add(new Shape("item " + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()), x, y, x + 16, y + 16, 0));
    }

    public void renderItemDecorations(Font font, net.minecraft.world.item.ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) drawString(font, String.valueOf(stack.getCount()), x + 17 - font.width(String.valueOf(stack.getCount())), y + 9, 0xFFFFFF, true);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        shapes.add(new Shape("fill", x1, y1, x2, y2, color));
    }

    /**
     * Only the top colour is recorded; the bottom one is dropped.
     */
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        shapes.add(new Shape("gradient", x1, y1, x2, y2, top));
    }

    public void hLine(int x1, int x2, int y, int color) {
        fill(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    public void vLine(int x, int y1, int y2, int color) {
        fill(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), color);
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int w, int h) {
        shapes.add(new Shape("blit " + texture, x, y, x + w, y + h, 0));
    }

    /**
     * The box is only recorded: nothing is clipped, and disableScissor does nothing. Minecraft
     * clips later drawing to the box until the scissor is disabled.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        shapes.add(new Shape("scissor", x1, y1, x2, y2, 0));
    }

    public void disableScissor() {
    }

    public void flush() {
    }
}
