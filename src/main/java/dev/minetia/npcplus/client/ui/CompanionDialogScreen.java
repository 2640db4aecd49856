/*
 * Shows a companion NPC dialog sent by the server, with an optional portrait, wrapped text
 * scrolled inside a clipped area and answer buttons shown three per page. receive() opens a new
 * dialog when the entity id is non-negative and closes the open one when the id is negative and
 * its token matches. A chosen answer sends its index with the dialog token and disables every
 * widget until the server replies. tick closes the dialog when the player or level is gone, or
 * when the NPC is missing, dead, invisible or more than 10 blocks away.
 */
package dev.minetia.npcplus.client.ui;

import dev.minetia.npcplus.network.CompanionChoicePayload;
import dev.minetia.npcplus.network.CompanionDialogPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.entity.EntityNPCInterface;

public final class CompanionDialogScreen extends Screen {
    private final CompanionDialogPayload data;
    private final NpcPortrait portrait = new NpcPortrait();
    /**
     * Computed in init and used by render and mouseScrolled.
     */
    private StoryUiLayout.Rect frame, card, textArea;
    /**
     * Index of the first visible text line, changed only by the mouse wheel.
     */
    private int firstLine;
    private List<FormattedCharSequence> lines;
    /**
     * Index of the first answer on the current page; it is a field so it survives rebuildWidgets.
     */
    private int firstAnswer;

    public CompanionDialogScreen(CompanionDialogPayload data) {
        super(Component.literal(data.name()));
        this.data = data;
    }

    public static void receive(CompanionDialogPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // A negative id is a close request; the token check makes sure it only closes the dialog
        // it belongs to.
        if (payload.entityId() < 0) {
            if (mc.screen instanceof CompanionDialogScreen s
                    && s.data.token().equals(payload.token())) {
                mc.setScreen(null);
            }
        } else if (mc.level != null && mc.player != null) {
            mc.setScreen(new CompanionDialogScreen(payload));
        }
    }

    @Override
    protected void init() {
        // The frame is at most 720x400 and centred, with at least 10 px side and 12 px top and
        // bottom margins.
        int w = Math.min(720, width - 20), h = Math.min(400, height - 24);
        int x = (width - w) / 2, y = (height - h) / 2;
        frame = new StoryUiLayout.Rect(x, y, w, h);
        // Below 470 px the portrait card gets width 0, and render skips it.
        boolean showPortrait = w >= 470;
        int pw = showPortrait ? Math.min(168, w / 4) : 0;
        card = new StoryUiLayout.Rect(x + 12, y + 43, pw, h - 72);
        int tx = x + 14 + (showPortrait ? pw + 14 : 0), tw = w - (tx - x) - 14;
        // Space is reserved for one row per answer plus the close row, capped at 4 rows of 24 px;
        // 2 answers give 3 rows, or 72 px.
        int visible = Math.min(4, data.answers().size() + 1);
        int buttonH = 21;
        int answerHeight = visible * 24;
        textArea = new StoryUiLayout.Rect(tx, y + 58, tw, Math.max(24, h - 94 - answerHeight));
        lines = font.split(Component.literal(data.text()), tw - 10);

        int by = y + h - 28 - answerHeight;
        int pageSize = 3;
        // Pages are the number of answers divided by 3, rounded up, with at least 1; 7 answers
        // give 3 pages.
        int total = Math.max(1, (data.answers().size() + pageSize - 1) / pageSize);
        for (int i = firstAnswer; i < Math.min(data.answers().size(), firstAnswer + pageSize); i++) {
            final int choice = i;
            addRenderableWidget(Button.builder(Component.literal(data.answers().get(i)), b -> {
                // Disabling every widget stops a second choice from being sent while the server
                // replies, and it also disables Close.
                for (GuiEventListener child : children()) {
                    if (child instanceof AbstractWidget a) a.active = false;
                }

                PacketDistributor.sendToServer(new CompanionChoicePayload(data.token(), choice));
            }).bounds(tx, by + (i - firstAnswer) * 24, tw, buttonH).build());
        }
        int lastY = y + h - 51;
        if (total > 1) {
            addRenderableWidget(Button.builder(Component.literal("Más respuestas ›"), b -> {
                // Cycles through pages and wraps; with 7 answers, total is 3, and firstAnswer goes
                // 0, 3, 6 and back to 0 by modulo 9.
                firstAnswer = (firstAnswer + pageSize) % (total * pageSize);
                rebuildWidgets();
            }).bounds(tx, lastY, tw / 2 - 3, buttonH).build());
        }
        addRenderableWidget(Button.builder(Component.literal("Cerrar"), b -> onClose())
                .bounds(total > 1 ? tx + tw / 2 + 3 : tx, lastY, total > 1 ? tw / 2 - 3 : tw, buttonH)
                .build());
    }
    @Override
    public void render(GuiGraphics g, int mx, int my, float delta) {
        StoryTheme.background(g, width, height, frame);
        g.drawString(font, data.name(), frame.x() + 14, frame.y() + 12, StoryTheme.GOLD, false);
        g.drawString(font, StoryTheme.elide(font, data.subtitle(), textArea.width()), textArea.x(),
                frame.y() + 43, StoryTheme.MUTED, false);
        // The portrait is drawn only when there is room for it and the entity is loaded as a
        // CustomNPCs NPC.
        if (card.width() > 0 && minecraft.level != null
                && minecraft.level.getEntity(data.entityId()) instanceof EntityNPCInterface n) {
            StoryTheme.panel(g, card);
            portrait.draw(g, n, card, mx, my);
        }
        g.enableScissor(textArea.x(), textArea.y(), textArea.right(), textArea.bottom());
        // Lines are 12 px apart, and drawing stops at the first one that would start below the
        // text area.
        for (int i = firstLine; i < lines.size(); i++) {
            int y = textArea.y() + (i - firstLine) * 12;
            if (y >= textArea.bottom()) break;
            g.drawString(font, lines.get(i), textArea.x(), y, StoryTheme.TEXT, false);
        }
        g.disableScissor();
        StoryTheme.hint(g, font, frame,
                "Tab / flechas: elegir · Intro: responder · Rueda: leer · Esc: cerrar");
        super.render(g, mx, my, delta);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double dx, double dy) {
        // Each wheel notch scrolls 3 lines, clamped between 0 and the line count minus the visible
        // rows; 30 lines in a 120 px area allow firstLine up to 20.
        firstLine = Math.max(0, Math.min(Math.max(0, lines.size() - textArea.height() / 12),
                firstLine - (int) Math.signum(dy) * 3));
        return true;
    }
    @Override
    public void renderBackground(GuiGraphics g, int x, int y, float delta) {
    }
    @Override
    public boolean isPauseScreen() {
        return false;
    }
    @Override
    public void tick() {
        if (minecraft.player == null || minecraft.level == null) {
            onClose();
        } else {
            Entity n = minecraft.level.getEntity(data.entityId());
            // A squared distance of 100 means the dialog closes once the NPC is more than 10
            // blocks away.
            if (n == null || !n.isAlive() || n.isInvisible()
                    || minecraft.player.distanceToSqr(n) > 100) onClose();
        }
    }
}
