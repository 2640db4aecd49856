/*
 * Draws a two-pane quest journal: a scrolled list of the player's active quests, filtered to the
 * ones the campaign data marks visible and grouped under category headers, and a text pane
 * describing the selected quest. render rebuilds the layout every frame. It calls refresh when the
 * frame width changes or a 250 ms timer runs out, and refresh rebuilds the sorted quests, the row
 * geometry and the detail text. The selection is kept as a quest id, so it survives rebuilds while
 * that quest is still listed. Most input methods use the layout stored by the last render and
 * return early before one exists.
 */
package dev.minetia.npcplus.client.ui;

import dev.minetia.npcplus.client.ClientCampaignData;
import dev.minetia.npcplus.mixin.QuestJournalAccess;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.api.handler.data.IQuestObjective;
import noppes.npcs.client.gui.player.GuiQuestLog;
import noppes.npcs.client.gui.player.tabs.InventoryTabFactions;
import noppes.npcs.client.gui.player.tabs.InventoryTabVanilla;
import noppes.npcs.controllers.PlayerQuestController;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.shared.client.util.NoppesStringUtils;

/** Estado visual del diario seleccionable, agrupado por capítulo y misión. */
final class QuestJournalView {
    /**
     * A header row has a null quest. y is the row's top in unscrolled list-content coordinates,
     * and height is its pixel height.
     */
    private record Row(Quest quest, String category, int y, int height, List<FormattedCharSequence> lines) {}

    private final List<Row> rows = new ArrayList<>();
    private final List<Quest> quests = new ArrayList<>();
    private final TextPane text = new TextPane();
    private final UiScroll listScroll = new UiScroll();
    private StoryUiLayout.Journal layout;
    /**
     * -1 means nothing is selected, which only happens when the list is empty.
     */
    private int selectedId = -1;
    /**
     * Because refreshAt starts at 0, the first render always refreshes whatever this holds.
     */
    private int oldWidth = -1;
    /**
     * 0 means no drag, 1 means the list scrollbar is being dragged and 2 means the text pane is.
     * click sets it and drag reads it.
     */
    private int dragging;
    /**
     * Wall-clock time in milliseconds after which render forces another refresh.
     */
    private long refreshAt;

    /**
     * The same label drives both sorting and header grouping, so quests of one category always end
     * up next to each other under a single header.
     */
    private String category(Quest q) {
        return q.category == null ? "Misiones"
                : q.category.title.equals("Campana_Moro") ? "Campaña de Moro"
                : Component.translatable(q.category.title).getString();
    }

    private Quest selected() {
        return quests.stream().filter(q -> q.id == selectedId).findFirst().orElse(null);
    }

    private void refresh(GuiQuestLog parent, Font font) {
        quests.clear();
        quests.addAll(PlayerQuestController.getActiveQuests(((QuestJournalAccess) parent).npcplus$player()));
        quests.removeIf(q -> !ClientCampaignData.questVisible(q.id));
        // The tie-break by id keeps quests with equal category and title key in a fixed order
        // between refreshes. Titles are compared as raw keys, not translated text.
        quests.sort(Comparator.comparing(this::category, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(q -> q.title, String.CASE_INSENSITIVE_ORDER)
                .thenComparingInt(q -> q.id));
        // If the old selection vanished, for example because the quest was turned in, the first
        // quest is selected instead and the text pane scrolls back to the top.
        if (selected() == null) { selectedId = quests.isEmpty() ? -1 : quests.getFirst().id; text.scroll.set(0); }
        rows.clear();
        String current = "";
        int y = 4;
        for (Quest q : quests) {
            String cat = category(q);
            // A header row is inserted each time the category differs from the previous quest's.
            if (!cat.equals(current)) {
                // A header is 12 px per wrapped line plus 10 px padding. Two lines give 34 px.
                List<FormattedCharSequence> lines = font.split(Component.literal(cat).withStyle(ChatFormatting.BOLD), Math.max(1, layout.list().width() - 24));
                rows.add(new Row(null, cat, y, lines.size() * 12 + 10, lines));
                y += lines.size() * 12 + 10;
                current = cat;
            }
            List<FormattedCharSequence> lines = font.split(Component.translatable(q.title), Math.max(1, layout.list().width() - 25));
            // Quest rows are at least 33 px tall: one line gives 26, which is raised to 33, and
            // three lines give 50. Each row is followed by a 5 px gap.
            int height = Math.max(33, lines.size() * 12 + 14);
            rows.add(new Row(q, cat, y, height, lines));
            y += height + 5;
        }
        // Total content height, with 3 px of bottom padding, measured against the visible list
        // height.
        listScroll.size(y + 3, layout.list().height());
        buildText(parent, font);
        // Re-polls every 250 ms so objective progress updates while the journal stays open.
        refreshAt = System.currentTimeMillis() + 250;
    }

    /**
     * Rebuilds the detail pane for the current selection, and shows a placeholder message when
     * there is none.
     */
    private void buildText(GuiQuestLog parent, Font font) {
        text.clear();
        Quest quest = selected();
        int width = Math.max(1, layout.text().width() - 24);
        if (quest == null) {
            text.add(font, Component.literal("Tu aventura continúa").withStyle(ChatFormatting.BOLD), width, StoryTheme.GOLD, 10);
            text.add(font, Component.literal("Aquí aparecerán las misiones que aceptes al hablar con los personajes."), width, StoryTheme.TEXT, 0);
            return;
        }
        text.add(font, Component.translatable(quest.title).withStyle(ChatFormatting.BOLD), width, StoryTheme.GOLD, 10);
        Player player = ((QuestJournalAccess) parent).npcplus$player();
        text.add(font, Component.literal(NoppesStringUtils.formatText(quest.getLogText(), player)), width, StoryTheme.TEXT, 14);

        text.add(font, Component.literal("OBJETIVOS").withStyle(ChatFormatting.BOLD), width, StoryTheme.MUTED, 7);
        IQuestObjective[] objectives = quest.questInterface.getObjectives(player);
        int done = 0;
        for (IQuestObjective objective : objectives) {
            boolean completed = objective.isCompleted();
            if (completed) done++;
            text.add(font, Component.literal(completed ? "[Completado] " : "[Pendiente] ").append(objective.getMCText()), width,
                    completed ? StoryTheme.GREEN : StoryTheme.TEXT, 8);
        }
        if (objectives.length == 0) text.add(font, Component.literal("Consulta las indicaciones de la misión."), width, StoryTheme.TEXT, 8);

        text.gap(8);
        // A quest counts as ready only if it has at least one objective and all of them are
        // complete, so a quest without objectives never shows the ready label.
        boolean ready = objectives.length > 0 && done == objectives.length;
        String npc = quest.getNpcName();
        // The turn-in section appears only when the quest names a non-blank NPC.
        if (npc != null && !npc.isBlank()) {
            text.add(font, Component.literal(ready ? "LISTA PARA ENTREGAR" : "ENTREGA").withStyle(ChatFormatting.BOLD), width,
                    ready ? StoryTheme.GREEN : StoryTheme.MUTED, 5);
            text.add(font, Component.literal((ready ? "Vuelve a hablar con " : "Completar con ") + npc + "."), width, StoryTheme.TEXT, 4);
        }
    }

    void render(GuiQuestLog parent, GuiGraphics g, int mx, int my) {
        Font font = Minecraft.getInstance().font;
        layout = StoryUiLayout.journal(parent.width, parent.height);
        // Comparing frame width catches window resizes, which change the wrap widths of the rows.
        if (oldWidth != layout.frame().width() || System.currentTimeMillis() >= refreshAt) { oldWidth = layout.frame().width(); refresh(parent, font); }
        StoryTheme.background(g, parent.width, parent.height, layout.frame());
        g.drawString(font, StoryTheme.elide(font, "DIARIO DE MISIONES", layout.frame().width() - 54), layout.frame().x() + 12,
                layout.frame().y() + 13, StoryTheme.GOLD, false);
        StoryTheme.button(g, font, layout.close(), "X", mx, my, false, true);
        StoryTheme.button(g, font, layout.inventory(), "Inventario", mx, my, false, true);
        StoryTheme.button(g, font, layout.factions(), "Facciones", mx, my, false, true);
        // Active-tab label placed 6 px right of the factions button. Its width is capped at 88 and
        // shrinks to the space left before the frame's 12 px margin, never below 0.
        StoryUiLayout.Rect active = new StoryUiLayout.Rect(layout.factions().right() + 6, layout.factions().y(),
                Math.max(0, Math.min(88, layout.frame().right() - 12 - layout.factions().right() - 6)), 19);
        StoryTheme.button(g, font, active, "Misiones · " + quests.size(), mx, my, true, true);
        StoryTheme.panel(g, layout.list());
        StoryTheme.panel(g, layout.text());

        StoryUiLayout.Rect area = layout.list();
        // Clips the rows to the list panel. The flush inside the nested finally emits queued draws
        // while the scissor is still active, and the scissor is disabled even if the flush throws.
        g.enableScissor(area.x(), area.y(), area.right(), area.bottom());
        try {
            for (Row row : rows) {
                StoryUiLayout.Rect r = bounds(row);
                // Rows scrolled wholly out of the panel are skipped.
                if (r.bottom() <= area.y() || r.y() >= area.bottom()) continue;
                if (row.quest != null) {
                    boolean selected = row.quest.id == selectedId;
                    // Hover also requires the mouse inside the list panel, so the clipped-off part
                    // of a partly visible row does not highlight.
                    boolean hovered = r.contains(mx, my) && area.contains(mx, my);
                    g.fill(r.x(), r.y(), r.right(), r.bottom(), selected ? -13615023 : hovered ? -14273463 : -15129549);
                    StoryTheme.border(g, r, selected ? -5467554 : -13615018);
                    if (selected) g.fill(r.x(), r.y() + 1, r.x() + 3, r.bottom() - 1, -1522569);
                }
                int yy = r.y() + (row.quest == null ? 4 : 8);
                for (FormattedCharSequence line : row.lines) {
                    g.drawString(font, line, r.x() + 8, yy, row.quest == null ? StoryTheme.MUTED : StoryTheme.TEXT, false);
                    yy += 12;
                }
            }
        } finally {
            try { g.flush(); } finally { g.disableScissor(); }
        }
        StoryTheme.scrollbar(g, area, listScroll);
        text.draw(g, font, layout.text(), false);
        StoryTheme.hint(g, font, layout.frame(), "Rueda: desplazar · Flechas: misiones · Esc: cerrar");
    }

    /**
     * Turns a row's content offset into screen coordinates by subtracting the scroll offset. Click
     * hit-testing uses the same rectangle as drawing.
     */
    private StoryUiLayout.Rect bounds(Row row) {
        return new StoryUiLayout.Rect(layout.list().x() + 4, layout.list().y() + row.y - listScroll.offset(),
                Math.max(0, layout.list().width() - 12), row.height);
    }

    /**
     * Always returns true, so every click is consumed and non-left buttons do nothing. Targets are
     * tested in a fixed order: close, tabs, list scrollbar, text pane, then quest rows.
     */
    boolean click(GuiQuestLog parent, double mx, double my, int button) {
        if (layout == null || button != 0) return true;
        dragging = 0;
        if (layout.close().contains(mx, my)) { parent.onClose(); return true; }
        if (layout.inventory().contains(mx, my)) { new InventoryTabVanilla().onTabClicked(); return true; }
        if (layout.factions().contains(mx, my)) { new InventoryTabFactions().onTabClicked(); return true; }
        if (StoryTheme.track(layout.list(), listScroll, mx, my)) { dragging = 1; return true; }
        if (text.click(layout.text(), mx, my)) { dragging = 2; return true; }
        if (layout.list().contains(mx, my)) {
            for (Row row : rows) if (row.quest != null && bounds(row).contains(mx, my)) { select(parent, row.quest); return true; }
        }
        return true;
    }

    /**
     * Re-selecting the current quest is a no-op. Otherwise the detail text resets to the top and
     * is rebuilt, the list scrolls to reveal the row, and the title is narrated.
     */
    private void select(GuiQuestLog parent, Quest quest) {
        if (selectedId == quest.id) return;
        selectedId = quest.id;
        text.scroll.set(0);
        buildText(parent, Minecraft.getInstance().font);
        for (Row row : rows) if (row.quest != null && row.quest.id == selectedId) { listScroll.reveal(row.y, row.y + row.height); break; }
        Minecraft.getInstance().getNarrator().sayNow(Component.translatable(quest.title));
    }

    void move(GuiQuestLog parent, int direction) {
        if (quests.isEmpty()) return;
        Quest selected = selected();
        int index = selected == null ? 0 : quests.indexOf(selected);
        // Wraps at both ends. With 5 quests, index 0 and direction -1 give floorMod(-1, 5) = 4,
        // the last quest.
        select(parent, quests.get(Math.floorMod(index + direction, quests.size())));
    }

    /**
     * The text pane gets first claim on the wheel. Over the list, one notch moves 29 px, and the
     * sign is inverted so scrolling up moves the view up.
     */
    void wheel(double mx, double my, double delta) {
        if (layout == null) return;
        if (text.wheel(layout.text(), mx, my, delta)) return;
        if (layout.list().contains(mx, my)) listScroll.by(-delta * 29);
    }

    /**
     * Pages by the pane height minus 12 px overlap, with a 12 px minimum for tiny panes.
     */
    void page(int direction) { if (layout != null) text.scroll.by(direction * Math.max(12, layout.text().height() - 12)); }
    void drag(double my) {
        if (layout == null) return;
        // Drag positions are measured from the top of the dragged pane.
        if (dragging == 1) listScroll.track(my - layout.list().y());
        else if (dragging == 2) text.scroll.track(my - layout.text().y());
    }
    void release() { dragging = 0; }
}
