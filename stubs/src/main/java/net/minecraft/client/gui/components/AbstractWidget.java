// Stand-in for Minecraft's AbstractWidget: a labelled box that takes clicks while active and visible; only what
// npcplus calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private Component message;
    private boolean focused;
    private Tooltip tooltip;
    public boolean active = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    // A hovered widget shows its tooltip by the mouse.
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        if (visible) renderWidget(g, mouseX, mouseY, partial);
        if (visible && tooltip != null && isMouseOver(mouseX, mouseY))
            g.renderTooltip(net.minecraft.client.Minecraft.getInstance().font, tooltip.message, mouseX, mouseY);
    }

    // The label is not recorded as text: the console prints widgets with their labels.
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partial) {
        g.fill(x, y, x + width, y + height, active ? 0xFF555555 : 0xFF2A2A2A);
    }

    @Override
    public boolean isMouseOver(double mx, double my) {
        return active && visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0 || !isMouseOver(mx, my)) return false;
        onClick(mx, my);
        return true;
    }

    public void onClick(double mx, double my) {
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }
}
