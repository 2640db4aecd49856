/*
 * Computes screen rectangles for the conversation, quest journal and quest completion screens from
 * the scaled window size. Each layout starts from a centred frame with a margin and a size cap,
 * then cuts padded regions out of it. Widths and heights are clamped, so a small window gives
 * empty rectangles instead of negative sizes.
 */
package dev.minetia.npcplus.client.ui;

/** Pure layout calculations shared by the NPC screens. */
public final class StoryUiLayout {
    private StoryUiLayout() {
    }

    /**
     * An axis-aligned rectangle with x and y at the top-left corner. right and bottom are
     * exclusive, as contains shows.
     */
    public record Rect(int x, int y, int width, int height) {
        /**
         * Negative sizes are raised to 0, so no Rect ever has a negative width or height.
         */
        public Rect {
            width = Math.max(0, width);
            height = Math.max(0, height);
        }

        public int right() {
            return x + width;
        }

        public int bottom() {
            return y + height;
        }

        public boolean contains(double mx, double my) {
            return mx >= x && my >= y && mx < right() && my < bottom();
        }

        /**
         * The shift is capped at half the size, so the rectangle collapses toward its centre:
         * Rect(0,0,10,10).inset(8) gives Rect(5,5,0,0).
         */
        public Rect inset(int amount) {
            return new Rect(x + Math.min(amount, width / 2), y + Math.min(amount, height / 2),
                    width - amount * 2, height - amount * 2);
        }

        public boolean empty() {
            return width < 1 || height < 1;
        }
    }

    public record Conversation(Rect frame, Rect portrait, Rect history, Rect answers,
                               Rect close, Rect zoomOut, Rect zoomIn, Rect reset) {
    }

    public record Journal(Rect frame, Rect list, Rect text, Rect inventory,
                          Rect factions, Rect close) {
    }

    public record Completion(Rect frame, Rect text, Rect confirm) {
    }

    private static Rect frame(int w, int h, int maxWidth, int maxHeight) {
        // The margin is 1/24 of the shorter side, kept between 2 and 12. A 480x270 window gets a
        // margin of 11, and with a 940x600 cap the frame is 458x248 at (11,11).
        int margin = Math.min(12, Math.max(2, Math.min(w, h) / 24));
        int width = Math.max(1, Math.min(maxWidth, w - margin * 2));
        int height = Math.max(1, Math.min(maxHeight, h - margin * 2));
        return new Rect((w - width) / 2, (h - height) / 2, width, height);
    }

    public static Conversation conversation(int w, int h, int optionCount, boolean hideNpc) {
        var f = frame(w, h, 940, 600);
        // Content starts 39 px below the frame top, under the header divider, and ends 23 px above
        // the bottom, where StoryTheme.hint draws.
        int pad = f.width() < 360 ? 8 : 12, top = f.y() + 39, bottom = f.bottom() - 23;
        int body = Math.max(0, bottom - top);
        // The portrait takes 29% of the padded width, kept between 80 and 230 px. hideNpc removes
        // it, and the history then starts at the left pad.
        int portraitWidth = hideNpc ? 0
                : Math.min(230, Math.max(80, (f.width() - pad * 3) * 29 / 100));
        var portrait = new Rect(f.x() + pad, top, portraitWidth, body);
        int textX = hideNpc ? f.x() + pad : portrait.right() + pad;
        int textWidth = Math.max(0, f.right() - pad - textX);
        int gap = optionCount > 0 ? 18 : 0;
        // Answers get 29 px per option, at least 24 and at most 44% of the body, and are then
        // capped so the history keeps 20 px. With a body of 186 and 3 options, 87 is cut to 81,
        // which leaves the history 186-81-18 = 87.
        int answers = optionCount > 0
                ? Math.min(Math.max(24, optionCount * 29), Math.max(24, body * 44 / 100)) : 0;
        answers = Math.min(answers, Math.max(0, body - gap - 20));
        var history = new Rect(textX, top, textWidth, Math.max(0, body - answers - gap));
        var answerRect = new Rect(textX, bottom - answers, textWidth, answers);
        // The zoom buttons sit in the portrait's bottom corners with reset between them. With
        // hideNpc the portrait is 0 wide, so reset becomes empty.
        int controlsY = portrait.bottom() - 23;
        return new Conversation(f, portrait, history, answerRect,
                new Rect(f.right() - 28, f.y() + 9, 18, 18),
                new Rect(portrait.x() + 5, controlsY, 18, 18),
                new Rect(portrait.right() - 23, controlsY, 18, 18),
                new Rect(portrait.x() + 26, controlsY, Math.max(0, portrait.width() - 52), 18));
    }

    public static Journal journal(int w, int h) {
        var f = frame(w, h, 940, 620);
        // The list starts 60 px down to leave room for the two 66x19 tab buttons placed 32 px
        // below the frame top.
        int pad = f.width() < 360 ? 8 : 12, top = f.y() + 60, bottom = f.bottom() - 24;
        // The quest list takes 34% of the padded width, between 76 and 230 px, and the text pane
        // gets the rest.
        int listWidth = Math.min(230, Math.max(76, (f.width() - pad * 3) * 34 / 100));
        var list = new Rect(f.x() + pad, top, listWidth, Math.max(0, bottom - top));
        var text = new Rect(list.right() + pad, top, Math.max(0,
                f.right() - pad - list.right() - pad), list.height());
        return new Journal(f, list, text,
                new Rect(f.x() + pad, f.y() + 32, 66, 19),
                new Rect(f.x() + pad + 72, f.y() + 32, 66, 19),
                new Rect(f.right() - 28, f.y() + 9, 18, 18));
    }

    public static Completion completion(int w, int h) {
        return completion(w, h, 430);
    }

    /** Frame height follows {@code desiredHeight}, clamped to 190..430. */
    public static Completion completion(int w, int h, int desiredHeight) {
        // The height is clamped before frame applies the window limit, so a small window can still
        // shrink the frame below 190.
        var f = frame(w, h, 490, Math.max(190, Math.min(430, desiredHeight)));
        int pad = 14;
        // The text area starts 44 px down and ends 50 px above the bottom. The 190 px confirm
        // button is centred 36 px above the bottom and narrows to the frame width when the frame
        // is smaller.
        return new Completion(f,
                new Rect(f.x() + pad, f.y() + 44, Math.max(0, f.width() - pad * 2),
                        Math.max(0, f.height() - 94)),
                new Rect(f.x() + Math.max(0, (f.width() - 190) / 2), f.bottom() - 36,
                        Math.min(190, f.width()), 24));
    }
}
