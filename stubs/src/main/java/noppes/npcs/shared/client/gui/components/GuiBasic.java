// Stand-in for CustomNPCs' GuiBasic: a centred panel with a background texture, numbered buttons, widgets and NPC
// previews; the stand-in's screens open no sub-GUI. Only what npcplus calls.
package noppes.npcs.shared.client.gui.components;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public abstract class GuiBasic extends Screen {
    private final Map<Integer, GuiButtonNop> buttons = new HashMap<>();
    public int guiLeft;
    public int guiTop;
    public int imageWidth = 200;
    public int imageHeight = 222;
    protected ResourceLocation background;
    private final GuiWrapper wrapper = new GuiWrapper();

    protected GuiBasic(Component title) {
        super(title);
    }

    public boolean hasSubGui() {
        return false;
    }

    public void addButton(GuiButtonNop button) {
        buttons.put(button.id, button);
        addRenderableWidget(button);
    }

    public GuiButtonNop getButton(int id) {
        return buttons.get(id);
    }

    public void buttonEvent(GuiButtonNop button) {
    }

    @Override
    protected void init() {
        guiLeft = (width - imageWidth) / 2;
        guiTop = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        if (background != null) g.blit(background, guiLeft, guiTop, 0, 0, imageWidth, imageHeight);
        renderWidgets(g, mouseX, mouseY, partial);
    }

    protected void renderWidgets(GuiGraphics g, int mouseX, int mouseY, float partial) {
        for (GuiEventListener child : children()) if (child instanceof Renderable r) r.render(g, mouseX, mouseY, partial);
    }

    public void drawNpc(GuiGraphics g, LivingEntity entity, int x, int y, float zoom, int rotation) {
        wrapper.drawNpc(g, entity, x, y, zoom, rotation, guiLeft, guiTop);
    }
}
