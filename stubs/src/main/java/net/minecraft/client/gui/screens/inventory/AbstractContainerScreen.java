// Stand-in for Minecraft's AbstractContainerScreen: a menu's slots drawn in a panel centred on the screen; the
// slot under the mouse is the hovered slot, whose item shows its name. Only what npcplus calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * Slots here take no clicks; Minecraft's container screen moves items when a slot is clicked.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    private static final ResourceLocation BACKGROUND = ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;
    protected final Component playerInventoryTitle = Component.translatable("container.inventory");

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            renderSlot(g, slot);
            int x = leftPos + slot.x, y = topPos + slot.y;
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) hoveredSlot = slot;
        }
        renderLabels(g, mouseX, mouseY);
        if (hoveredSlot != null && hoveredSlot.hasItem()) g.renderTooltip(font, hoveredSlot.getItem(), mouseX, mouseY);
    }

    // The panel behind the slots: the screen's background texture.
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.renderBackground(g, mouseX, mouseY, partial);
        renderBg(g, partial, mouseX, mouseY);
    }

    /**
     * Minecraft leaves renderBg abstract; this stub draws one fixed container texture for every
     * screen.
     */
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        g.blit(BACKGROUND, leftPos, topPos, 0, 0, imageWidth, imageHeight);
    }

    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, leftPos + 8, topPos + 6, 0x404040, false);
        g.drawString(font, playerInventoryTitle, leftPos + 8, topPos + imageHeight - 94, 0x404040, false);
    }

    protected void renderSlot(GuiGraphics g, Slot slot) {
        g.renderItem(slot.getItem(), leftPos + slot.x, topPos + slot.y);
        g.renderItemDecorations(font, slot.getItem(), leftPos + slot.x, topPos + slot.y);
    }

    // The inventory key closes the screen as Esc does.
    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (super.keyPressed(key, scan, modifiers)) return true;
        // Minecraft also handles hotbar number keys and the pick and drop keys here; this stub
        // checks only the inventory key.
        if (!minecraft.options.keyInventory.matches(key, scan)) return false;
        onClose();
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
