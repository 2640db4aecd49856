/*
 * Computes every rectangle of the recipe guide from the window size. The frame is centred, at most
 * 580x348, with an 8px margin on each side. Below a search bar, a left results grid and a right
 * details panel share the body height. A bottom strip holds previous/next, the count and the
 * filter, and the close button sits top right. columns and rows count 22px cells and feed perPage
 * and cell.
 */
package dev.minetia.npcplus.client.ui;

import dev.minetia.npcplus.client.ui.StoryUiLayout.Rect;

public record RecipeGuideLayout(
        Rect frame,
        Rect search,
        Rect results,
        Rect details,
        Rect close,
        Rect previous,
        Rect next,
        Rect filter,
        Rect count,
        int columns,
        int rows
) {

    public static RecipeGuideLayout of(int width, int height) {
        // For a 400x300 window this gives w=384 and h=284; very small windows are held at 1.
        int w = Math.max(1, Math.min(580, width - 16));
        int h = Math.max(1, Math.min(348, height - 16));

        Rect f = new Rect(
                (width - w) / 2,
                (height - h) / 2,
                w,
                h
        );

        // The results panel takes 42% of the width left after 30px of margins and gap, at least
        // 44: w=580 gives 550*42/100 = 231.
        int leftWidth = Math.max(44, (w - 30) * 42 / 100);
        int top = f.y() + 62;
        // The body starts 62px below the frame top and leaves 28px at the bottom for the button
        // row.
        int body = Math.max(0, h - 90);

        var results = new Rect(
                f.x() + 10,
                top,
                leftWidth,
                body
        );

        var details = new Rect(
                results.right() + 8,
                top,
                Math.max(
                        0,
                        f.right() - 10 - results.right() - 8
                ),
                body
        );

        // A 4px padding on each side and a 22px cell pitch give, for width 231, (231-8)/22 = 10
        // columns; a body of 258 gives 11 rows, so 110 per page.
        int columns = Math.max(
                1,
                (results.width() - 8) / 22
        );

        int rows = Math.max(
                1,
                (results.height() - 8) / 22
        );

        return new RecipeGuideLayout(
                f,
                new Rect(
                        f.x() + 10,
                        f.y() + 36,
                        Math.max(1, w - 20),
                        18
                ),
                results,
                details,
                new Rect(
                        f.right() - 28,
                        f.y() + 9,
                        18,
                        18
                ),
                new Rect(
                        f.x() + 10,
                        f.bottom() - 22,
                        20,
                        16
                ),
                new Rect(
                        f.x() + 34,
                        f.bottom() - 22,
                        20,
                        16
                ),
                new Rect(
                        f.right() - 90,
                        f.bottom() - 22,
                        80,
                        16
                ),
                new Rect(
                        f.x() + 61,
                        f.bottom() - 20,
                        Math.max(0, w - 160),
                        12
                ),
                columns,
                rows
        );
    }

    public int perPage() {
        return columns * rows;
    }

    /**
     * Index runs row-major within a page: index 12 with 10 columns is column 2, row 1. 21px cells
     * on a 22px pitch leave a 1px gap.
     */
    public Rect cell(int index) {
        return new Rect(
                results.x() + 4 + (index % columns) * 22,
                results.y() + 4 + (index / columns) * 22,
                21,
                21
        );
    }
}
