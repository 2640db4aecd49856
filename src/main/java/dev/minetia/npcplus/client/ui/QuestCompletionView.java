/*
 * Renders the completed-quest screen in the story style and handles its input. Render measures the
 * title and completion text, sizes the layout from the line count, fills a scrollable text pane
 * and draws the confirm button. Click, wheel, page and drag test against the layout stored by the
 * last render, so input before the first render is ignored. Confirming presses the screen's button
 * 0 at most once.
 */
package dev.minetia.npcplus.client.ui;

import dev.minetia.npcplus.mixin.QuestCompletionAccess;
import dev.minetia.npcplus.recipe.RecipeGuideProgress;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import noppes.npcs.api.handler.data.IQuest;
import noppes.npcs.client.gui.player.GuiQuestCompletion;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.util.NoppesStringUtils;

/** Reward confirmation screen for a completed quest. */
final class QuestCompletionView {
    private final TextPane text = new TextPane();
    private StoryUiLayout.Completion layout;
    /**
     * Text width the pane was last filled for; -1 forces the first fill.
     */
    private int oldWidth = -1;
    /**
     * sent blocks repeated confirmation, and dragging records whether the pane accepted the last
     * left click.
     */
    private boolean sent, dragging;

    void render(GuiQuestCompletion screen, GuiGraphics g, int mx, int my) {
        Font font = Minecraft.getInstance().font;
        IQuest quest = ((QuestCompletionAccess) screen).npcplus$quest();
        // The width from the default layout is used only to count wrapped lines, and that count
        // then sets the real layout's height.
        int width = StoryUiLayout.completion(screen.width, screen.height).text().width() - 24;
        String completionText = NoppesStringUtils.formatText(quest.getCompleteText(), screen.player);
        // Quest 710000 also mentions the recipe book reward while the player hasn't unlocked it yet.
        if (RecipeGuideClient.active() && quest.getId() == RecipeGuideProgress.REWARD_QUEST && !RecipeGuideClient.unlocked()) {
            completionText = completionText
                    + "\n\nMoro: Lleva también mi recetario. Te ayudará cuando tengas que arreglártelas por tu cuenta."
                    + "\n\nRecompensa adicional: Recetario de Moro. Usa el libro con clic derecho para aprenderlo.";
        }
        // Counts the lines of the bold title plus the body. The width is floored at 1 so a tiny
        // screen never splits at zero width.
        int textHeight = font.split(Component.translatable(quest.getName()).withStyle(ChatFormatting.BOLD), Math.max(1, width)).size()
                + font.split(Component.literal(completionText), Math.max(1, width)).size();
        // Requests 12 pixels per line plus 125, so 10 lines ask for a height of 245.
        layout = StoryUiLayout.completion(screen.width, screen.height, 125 + textHeight * 12);
        // Text is re-wrapped only when the width changes, so different completion text at the same
        // width keeps the old lines.
        if (oldWidth != layout.text().width()) {
            oldWidth = layout.text().width(); text.clear();
            int lineWidth = Math.max(1, oldWidth - 24);
            text.add(font, Component.translatable(quest.getName()).withStyle(ChatFormatting.BOLD), lineWidth, StoryTheme.GOLD, 13);
            text.add(font, Component.literal(completionText), lineWidth, StoryTheme.TEXT, 10);
        }
        StoryTheme.background(g, screen.width, screen.height, layout.frame());
        g.drawString(font, StoryTheme.elide(font, "MISIÓN COMPLETADA", layout.frame().width() - 24), layout.frame().x() + 12, layout.frame().y() + 13, StoryTheme.GREEN, false);
        StoryTheme.panel(g, layout.text());
        text.draw(g, font, layout.text(), false);
        StoryTheme.button(g, font, layout.confirm(), sent ? "Continuando…" : "Recibir recompensa", mx, my, true, !sent);
    }

    void confirm(GuiQuestCompletion screen) {
        if (sent) return;
        // If button 0 is missing, nothing is sent and sent stays false, so a later confirm can try
        // again.
        GuiButtonNop button = screen.getButton(0); if (button == null) return;
        sent = true; screen.buttonEvent(button);
    }
    void click(GuiQuestCompletion s, double x, double y, int b) {
        // Only the left button acts, and nothing happens before a layout exists.
        if (layout == null || b != 0) return;
        dragging = false;
        if (layout.confirm().contains(x, y)) confirm(s); else dragging = text.click(layout.text(), x, y);
    }
    void wheel(double x, double y, double d) { if (layout != null) text.wheel(layout.text(), x, y, d); }
    /**
     * Each step scrolls by the pane height minus 12, and never by less than 12 pixels.
     */
    void page(int direction) { if (layout != null) text.scroll.by(direction * Math.max(12, layout.text().height() - 12)); }
    /**
     * The scroll tracks the pointer relative to the pane's top edge, and only while a drag begun
     * in click is active.
     */
    void drag(double y) { if (dragging && layout != null) text.scroll.track(y - layout.text().y()); }
    void release() { dragging = false; }
}
