/*
 * Turns a chapter number into its display title from a fixed list of fourteen.
 */
package dev.minetia.npcplus.story;

import java.util.List;

public final class StoryChapters {
    private StoryChapters() {
    }

    private static final List<String> NAMES = List.of(
            "Primeros pasos",
            "Herramientas de piedra",
            "La senda del hierro",
            "Un refugio sólido",
            "Bajo la superficie",
            "Conocimiento antiguo",
            "Al otro lado",
            "El metal del abismo",
            "Deudas con la vida",
            "El último umbral",
            "El guardián del vacío",
            "Las piezas del sello",
            "El poder prohibido",
            "Lo que queda"
    );

    public static String name(int chapter) {
        // Out-of-range numbers are clamped instead of throwing: -3 gives the first title and 20
        // the last, so numbering is zero-based.
        return NAMES.get(Math.max(0, Math.min(NAMES.size() - 1, chapter)));
    }
}
