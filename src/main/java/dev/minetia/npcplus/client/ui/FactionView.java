/*
 * Builds and draws a journal-style faction screen: a scrollable list of the player's visible
 * factions on the left and a text pane describing the selected one on the right. render rebuilds
 * the rows when the layout changes and otherwise every 250 ms, so reputation changes appear
 * without an explicit update. refresh lays out the rows and keeps the selection by faction id,
 * then document fills the text pane for that selection. The owning screen forwards input to click,
 * move, wheel, page, drag and release. The dragging field carries which scroll area a press
 * grabbed, from click through drag until release, and layout stays null until the first render, so
 * click, wheel, page and drag return early before it.
 */
package dev.minetia.npcplus.client.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import noppes.npcs.client.gui.player.GuiFaction;
import noppes.npcs.client.gui.player.tabs.InventoryTabQuests;
import noppes.npcs.client.gui.player.tabs.InventoryTabVanilla;
import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.data.Faction;
import noppes.npcs.controllers.data.PlayerData;

final class FactionView {
    /**
     * One list entry: y is the row's top within the unscrolled list content, height its full pixel
     * height, and name the faction name already wrapped to the list width.
     */
    private record Row(Faction faction, int points, int y, int height, List<FormattedCharSequence> name) {}
    private final List<Row> rows = new ArrayList<>();
    private final UiScroll listScroll = new UiScroll();
    private final TextPane text = new TextPane();
    private StoryUiLayout.Journal layout;
    /**
     * selectedId is -1 when nothing is selected; dragging is 0 for no drag, 1 for the list
     * scrollbar and 2 for the text pane scroll.
     */
    private int selectedId = -1, dragging;
    /**
     * Wall-clock millisecond time after which render rebuilds the rows even if the layout is
     * unchanged.
     */
    private long refreshAt;

    /**
     * The selection is kept as an id rather than a Row because rows are rebuilt on every refresh;
     * this returns null when that faction is no longer listed.
     */
    private Row selected() { for (Row r : rows) if (r.faction.id == selectedId) return r; return null; }
    /**
     * Localized name, used as the primary sort key.
     */
    private static String name(Faction f) { return Component.translatable(f.name).getString(); }

    private void refresh(Font font) {
        rows.clear();
        Minecraft mc = Minecraft.getInstance();
        FactionController controller = FactionController.instance;
        // With no player or controller the list stays empty and the method returns before resizing
        // the scroll or rebuilding the text, so both keep their previous content.
        if (mc.player == null || controller == null) return;
        var data = PlayerData.get(mc.player).factionData.factionData;
        List<Faction> factions = new ArrayList<>();
        // Only factions the player has a reputation entry for are listed, and ids the controller
        // doesn't know or that are hidden are skipped.
        for (int id : data.keySet()) {
            Faction f = controller.getFaction(id);
            if (f != null && !f.hideFaction) factions.add(f);
        }
        // Case-insensitive by localized name, with the id breaking ties so equal names keep a
        // fixed order.
        factions.sort(Comparator.comparing(FactionView::name, String.CASE_INSENSITIVE_ORDER).thenComparingInt(f -> f.id));
        int y = 4;
        for (Faction faction : factions) {
            // Subtracting 29 from the list width leaves room for the colour bar, padding and
            // scrollbar, and the minimum of 1 keeps a narrow panel from giving split a
            // non-positive width.
            List<FormattedCharSequence> lines = font.split(Component.translatable(faction.name), Math.max(1, layout.list().width() - 29));
            // Top padding, 12 px per name line, and 14 px for the status line: a two-line name
            // gives 14 + 24 + 14 = 52, and the next row starts 57 px lower after the 5 px gap.
            int height = 14 + lines.size() * 12 + 14;
            rows.add(new Row(faction, data.get(faction.id), y, height, lines));
            y += height + 5;
        }
        // Content height is the final y plus a 3 px bottom margin; one single-line row gives y = 4
        // + 40 + 5 = 49, so 52.
        listScroll.size(y + 3, layout.list().height());
        // When the previous selection vanished, or on the first refresh, the first row is selected
        // and the text scroll is reset; with no rows the id falls back to -1.
        if (selected() == null) { selectedId = rows.isEmpty() ? -1 : rows.getFirst().faction.id; text.scroll.set(0); }
        // The text is rebuilt on every refresh so the points shown track the latest data.
        document(font);
    }

    private void document(Font font) {
        text.clear();
        int width = Math.max(1, layout.text().width() - 24);
        Row row = selected();
        // Empty state shown when no faction is listed.
        if (row == null) {
            text.add(font, Component.literal("Relaciones por descubrir").withStyle(ChatFormatting.BOLD), width, StoryTheme.GOLD, 12);
            text.add(font, Component.literal("Cuando conozcas una facción y se registre tu reputación, podrás consultar aquí cómo te considera."), width, StoryTheme.TEXT, 8);
            return;
        }
        Faction f = row.faction;
        // The standing comes from comparing the points with the faction's neutral and friendly
        // thresholds.
        FactionStanding standing = FactionStanding.of(row.points, f.neutralPoints, f.friendlyPoints);
        text.add(font, Component.translatable(f.name).withStyle(ChatFormatting.BOLD), width, StoryTheme.GOLD, 12);
        text.add(font, Component.literal("RELACIÓN ACTUAL").withStyle(ChatFormatting.BOLD), width, StoryTheme.MUTED, 5);
        text.add(font, Component.literal(standing.label()), width, standing.color(), 8);
        text.add(font, Component.literal("Reputación: " + row.points + " puntos"), width, StoryTheme.TEXT, 14);
        // While a higher standing remains, the gap to it is shown; once remaining reaches 0 the
        // ally message replaces it.
        if (standing.remaining() > 0) text.add(font, Component.literal("Faltan " + standing.remaining() + " puntos para una relación " + standing.next() + "."), width, StoryTheme.TEXT, 12);
        else text.add(font, Component.literal("Esta facción te considera un aliado."), width, StoryTheme.TEXT, 12);
        text.add(font, Component.literal("REFERENCIAS").withStyle(ChatFormatting.BOLD), width, StoryTheme.MUTED, 6);
        text.add(font, Component.literal("Relación neutral: desde " + f.neutralPoints + " puntos.\nRelación amistosa: desde " + f.friendlyPoints + " puntos."), width, StoryTheme.TEXT, 14);
        text.add(font, Component.literal("Tus decisiones y las misiones pueden cambiar tu reputación con cada facción."), width, StoryTheme.MUTED, 0);
    }

    void render(GuiFaction screen, GuiGraphics g, int mx, int my) {
        Font font = Minecraft.getInstance().font;
        StoryUiLayout.Journal next = StoryUiLayout.journal(screen.width, screen.height);
        // layout is assigned before refresh because refresh reads panel widths from it; on the
        // first call layout is null, so equals fails and a refresh always happens.
        if (!next.equals(layout) || System.currentTimeMillis() >= refreshAt) { layout = next; refresh(font); refreshAt = System.currentTimeMillis() + 250; }
        StoryTheme.background(g, screen.width, screen.height, layout.frame());
        StoryUiLayout.Rect f = layout.frame();
        g.drawString(font, StoryTheme.elide(font, "FACCIONES Y REPUTACIÓN", f.width() - 54), f.x() + 12, f.y() + 13, StoryTheme.GOLD, false);
        StoryTheme.button(g, font, layout.close(), "X", mx, my, false, true);
        StoryTheme.button(g, font, layout.inventory(), "Inventario", mx, my, false, true);
        StoryTheme.button(g, font, layout.factions(), "Facciones", mx, my, true, true);
        StoryTheme.button(g, font, quests(), "Misiones", mx, my, false, true);
        StoryTheme.panel(g, layout.list()); StoryTheme.panel(g, layout.text());

        StoryUiLayout.Rect area = layout.list();
        // Clipping keeps scrolled rows inside the list panel; the nested finally flushes and
        // disables the scissor even if drawing throws, so clipping doesn't spill into later
        // drawing.
        g.enableScissor(area.x(), area.y(), area.right(), area.bottom());
        try {
            for (Row row : rows) {
                StoryUiLayout.Rect b = bounds(row);
                // Rows entirely above or below the visible panel are skipped.
                if (b.bottom() <= area.y() || b.y() >= area.bottom()) continue;
                // Hover also requires the pointer inside the panel, so the clipped-off part of a
                // row does not highlight.
                boolean selected = row.faction.id == selectedId, hover = b.contains(mx, my) && area.contains(mx, my);
                g.fill(b.x(), b.y(), b.right(), b.bottom(), selected ? -13615023 : hover ? -14273463 : -15129549);
                StoryTheme.border(g, b, selected ? -5467554 : -13615018);
                // Faction colour bar: the colour is masked to its RGB bits and given a fully
                // opaque alpha.
                g.fill(b.x() + 3, b.y() + 5, b.x() + 6, b.bottom() - 5, 0xff000000 | row.faction.color & 0xFFFFFF);
                int y = b.y() + 7;
                for (FormattedCharSequence line : row.name) { g.drawString(font, line, b.x() + 11, y, StoryTheme.TEXT, false); y += 12; }
                FactionStanding status = FactionStanding.of(row.points, row.faction.neutralPoints, row.faction.friendlyPoints);
                // y now sits just below the last name line, so the status line goes 3 px under it.
                g.drawString(font, StoryTheme.elide(font, status.label() + " · " + row.points, b.width() - 18), b.x() + 11, y + 3, status.color(), false);
            }
        } finally { try { g.flush(); } finally { g.disableScissor(); } }
        StoryTheme.scrollbar(g, area, listScroll);
        text.draw(g, font, layout.text(), false);
        StoryTheme.hint(g, font, f, "Rueda: desplazar · Flechas: facciones · Esc: cerrar");
    }

    /**
     * Quests button 6 px right of the factions button, up to 88 px wide, shrunk to stay 12 px
     * inside the frame's right edge and never negative.
     */
    private StoryUiLayout.Rect quests() { return new StoryUiLayout.Rect(layout.factions().right() + 6, layout.factions().y(), Math.max(0, Math.min(88, layout.frame().right() - 12 - layout.factions().right() - 6)), 19); }
    /**
     * Screen rectangle of a row: its content y shifted up by the list scroll offset, with the
     * width leaving 12 px on the scrollbar side.
     */
    private StoryUiLayout.Rect bounds(Row row) { return new StoryUiLayout.Rect(layout.list().x() + 4, layout.list().y() + row.y - listScroll.offset(), Math.max(0, layout.list().width() - 12), row.height); }
    void click(GuiFaction screen, double x, double y, int button) {
        // Only the left button acts, and dragging is cleared so an earlier drag cannot continue
        // from this press.
        if (layout == null || button != 0) return; dragging = 0;
        if (layout.close().contains(x, y)) { screen.onClose(); return; }
        if (layout.inventory().contains(x, y)) { new InventoryTabVanilla().onTabClicked(); return; }
        if (quests().contains(x, y)) { new InventoryTabQuests().onTabClicked(); return; }
        // The scrollbar is tested before the rows, so a press on it starts a list drag instead of
        // selecting.
        if (StoryTheme.track(layout.list(), listScroll, x, y)) { dragging = 1; return; }
        if (text.click(layout.text(), x, y)) { dragging = 2; return; }
        if (!layout.list().contains(x, y)) return;
        // Rows are hit-tested only inside the list panel, so parts clipped out of view cannot be
        // clicked.
        for (Row row : rows) if (bounds(row).contains(x, y)) { select(row); return; }
    }
    private void select(Row row) {
        // The text pane restarts at the top for the new faction, and reveal scrolls the list so
        // the whole row is visible.
        selectedId = row.faction.id; text.scroll.set(0); document(Minecraft.getInstance().font); listScroll.reveal(row.y, row.y + row.height);
        Minecraft.getInstance().getNarrator().sayNow(Component.translatable(row.faction.name));
    }
    /**
     * Wraps with floorMod: with 3 rows, index 0 and direction -1 gives floorMod(-1, 3) = 2, the
     * last row; a missing selection counts as index 0, so direction +1 then picks the second row.
     */
    void move(int direction) { if (rows.isEmpty()) return; int index = rows.indexOf(selected()); select(rows.get(Math.floorMod(Math.max(0, index) + direction, rows.size()))); }
    /**
     * The text pane gets the wheel first; only if it doesn't use it and the pointer is over the
     * list does the list scroll, 29 px per notch, negated so a positive delta scrolls up.
     */
    void wheel(double x, double y, double delta) { if (layout == null) return; if (!text.wheel(layout.text(), x, y, delta) && layout.list().contains(x, y)) listScroll.by(-delta * 29); }
    /**
     * A page is the pane height minus 12 px, so one line stays in view, and never less than 12 px.
     */
    void page(int direction) { if (layout != null) text.scroll.by(direction * Math.max(12, layout.text().height() - 12)); }
    /**
     * The pointer y is passed relative to the top of the panel being dragged.
     */
    void drag(double y) { if (layout == null) return; if (dragging == 1) listScroll.track(y - layout.list().y()); else if (dragging == 2) text.scroll.track(y - layout.text().y()); }
    void release() { dragging = 0; }
}
