/*
 * Text and paging helpers for the guide: fold makes text comparable, matches runs token search
 * over folded strings, and pages/page turn a result count into a valid page index.
 */
package dev.minetia.npcplus.client.ui;

import java.text.Normalizer;
import java.util.Locale;

public final class RecipeGuideSearch {
    private RecipeGuideSearch() {
    }

    public static String fold(String value) {
        // NFD splits accented letters into a base letter plus marks, which are then removed, so
        // "Cocción" becomes "coccion"; null folds to "".
        return Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .toLowerCase(Locale.ROOT)
                .strip();
    }

    public static boolean matches(String indexed, String namespace, String query) {
        // Every token must be found, and "@" tokens are checked against the namespace instead; a
        // blank query matches everything.
        for (String token : fold(query).split("\\s+")) {
            if (token.isEmpty()) continue;
            if (token.startsWith("@")) {
                if (!namespace.contains(token.substring(1))) return false;
            } else if (!indexed.contains(token)) {
                return false;
            }
        }
        return true;
    }

    public static int pages(int count, int perPage) {
        int size = Math.max(1, perPage);
        // Ceiling division done in long so count + size cannot overflow; 23 items at 10 per page
        // give 3 pages, and 0 items still give 1.
        return (int) Math.max(1L, ((long) Math.max(0, count) + size - 1L) / size);
    }

    public static int page(int requested, int count, int perPage) {
        // Clamps the page into 0 through the last page, for example after a filter shrinks the
        // results.
        return Math.clamp(requested, 0, pages(count, perPage) - 1);
    }
}
