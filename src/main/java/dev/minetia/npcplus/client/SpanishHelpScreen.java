/*
 * Shows an in-game help panel with seven topic buttons, four per row, and the translated body text
 * of the chosen topic, wrapped to the panel width and split into pages of a fixed number of lines.
 * init sizes the panel from the screen, creates every button, then calls buildLines; topic clicks,
 * the previous/next buttons and the mouse wheel change topic or page and call updateButtons so the
 * arrows match the page. Closing returns to the parent screen, and the game does not pause.
 */
package dev.minetia.npcplus.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class SpanishHelpScreen extends Screen {

    private static final List<String> TOPICS = List.of(
            "basics", "appearance", "combat", "roles", "story", "plus", "scripts"
    );

    private final Screen parent;
    private int topic;
    private int page;
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private int visibleLines;
    private List<FormattedCharSequence> lines = List.of();
    private Button previous;
    private Button next;

    public SpanishHelpScreen(Screen parent) {
        super(Component.translatable("npcplus.help.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Width is clamped to 160..460 with an 8px margin on each side; a 400px screen gives
        // min(460, 384) = 384. Height is clamped the same way to 140..330.
        panelWidth = Math.max(160, Math.min(460, width - 16));
        panelHeight = Math.max(140, Math.min(330, height - 16));
        left = (width - panelWidth) / 2;
        // Keeps at least 4px above the panel when the minimum height is taller than the screen.
        top = Math.max(4, (height - panelHeight) / 2);

        // Four columns with 2px gaps: i % 4 picks the column and i / 4 the row, so the seven
        // topics fill two rows (4 + 3). A 384px panel gives buttons 89px wide.
        int buttonWidth = (panelWidth - 26) / 4;
        for (int i = 0; i < TOPICS.size(); i++) {
            // The lambda needs an effectively final copy of the loop index.
            int selection = i;
            addRenderableWidget(Button.builder(Component.translatable("npcplus.help.category." + TOPICS.get(i)), button -> {
                // A new topic starts on its first page and is wrapped again.
                topic = selection;
                page = 0;
                buildLines();
            }).bounds(left + 10 + (i % 4) * (buttonWidth + 2), top + 29 + (i / 4) * 22, buttonWidth, 20).build());
        }

        int footer = top + panelHeight - 28;
        // Three equal footer buttons with 4px gaps between them.
        int footerWidth = (panelWidth - 28) / 3;
        previous = addRenderableWidget(Button.builder(Component.translatable("npcplus.help.previous"), b -> {
            page = Math.max(0, page - 1);
            updateButtons();
        }).bounds(left + 10, footer, footerWidth, 20).build());
        next = addRenderableWidget(Button.builder(Component.translatable("npcplus.help.next"), b -> {
            page = Math.min(pages() - 1, page + 1);
            updateButtons();
        }).bounds(left + 14 + footerWidth, footer, footerWidth, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("npcplus.help.back"), b -> onClose())
                .bounds(left + 18 + footerWidth * 2, footer, footerWidth, 20).build());
        // Text rows are 10px tall; a 330px panel gives 21 rows and a 140px panel gives 2. The
        // floor of 1 keeps pages() from dividing by zero.
        visibleLines = Math.max(1, (panelHeight - 120) / 10);
        buildLines();
    }

    private void buildLines() {
        ArrayList<FormattedCharSequence> result = new ArrayList<>();
        String body = I18n.get("npcplus.help.body." + TOPICS.get(topic));
        // The limit of -1 keeps trailing empty strings, so every blank line in the text, the last
        // ones included, becomes an empty row.
        for (String paragraph : body.split("\n", -1)) {
            if (paragraph.isEmpty()) {
                result.add(FormattedCharSequence.EMPTY);
            } else {
                // Wraps to the panel width minus the 12px text inset on each side.
                result.addAll(font.split(Component.literal(paragraph), panelWidth - 24));
            }
        }
        lines = List.copyOf(result);
        // page survives a topic change and a resize (init runs again), so it is clamped to the new
        // page count.
        page = Math.min(page, pages() - 1);
        updateButtons();
    }

    private int pages() {
        // Ceiling division: 45 lines at 21 per page gives 3 pages; an empty list still counts as 1
        // page.
        return Math.max(1, (lines.size() + visibleLines - 1) / visibleLines);
    }

    private void updateButtons() {
        if (previous != null) previous.active = page > 0;
        if (next != null) next.active = page + 1 < pages();
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        if (vertical != 0) {
            // Scrolling down (negative vertical) moves one page forward and scrolling up moves one
            // back, one page per event whatever the amount, clamped to the valid range.
            page = Math.clamp(page + (vertical < 0 ? 1 : -1), 0, pages() - 1);
            updateButtons();
            return true;
        }
        return super.mouseScrolled(x, y, horizontal, vertical);
    }

    @Override
    public void onClose() {
        if (minecraft != null) minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // The panel draws its own dim in render, so the base backdrop is not drawn over it.
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draw order: dim the whole screen, draw the panel gradient, its top accent bar, the
        // title, the current page slice and the page counter, then super.render draws the buttons
        // on top.
        guiGraphics.fill(0, 0, width, height, 0x660C1520);
        guiGraphics.fillGradient(left, top, left + panelWidth, top + panelHeight, 0xE91B293B, 0xEA101926);
        guiGraphics.fill(left, top, left + panelWidth, top + 2, 0xFF55B6CA);
        guiGraphics.drawString(font, title, left + 10, top + 10, 0xFFF3F6FA, false);
        int start = page * visibleLines;
        for (int i = 0; i < visibleLines && start + i < lines.size(); i++) {
            guiGraphics.drawString(font, lines.get(start + i), left + 12, top + 78 + i * 10, 0xFFE0E6EF, false);
        }
        // Shown 1-based, e.g. "2" of "3".
        guiGraphics.drawString(font, Component.translatable("npcplus.help.page", page + 1, pages()),
                left + 12, top + panelHeight - 40, 0xFFA1B7CC, false);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }
}
