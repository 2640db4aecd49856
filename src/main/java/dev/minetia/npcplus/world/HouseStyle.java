/*
 * Pairs a building type with a wood, both checked against fixed sets, picks a pair from a biome id
 * and climate values, and maps the building to a display name. Every pair that choose returns uses
 * the "tree" building.
 */
package dev.minetia.npcplus.world;

import java.util.Locale;
import java.util.Set;

/**
 * Estilo de la casa de Moro: tipo de construcción y madera, elegido según el
 * bioma.
 */
public record HouseStyle(String building, String wood) {
    /**
     * Default returned when no biome rule matches.
     */
    public static final HouseStyle ORIGINAL = new HouseStyle("tree", "oak");

    /**
     * Any construction, including the results of choose, throws IllegalArgumentException for a
     * building or wood outside these sets.
     */
    public HouseStyle {
        if (!Set.of("tree", "winter_lodge", "desert_observatory", "mountain_retreat",
                "savanna_haven", "swamp_stilts").contains(building)) {
            throw new IllegalArgumentException("Construcción de Moro desconocida");
        }
        if (!Set.of("oak", "birch", "spruce", "dark_oak", "jungle", "acacia", "mangrove", "cherry")
                .contains(wood)) {
            throw new IllegalArgumentException("Madera de Moro desconocida");
        }
    }

    public static HouseStyle choose(String biome, float temperature, float downfall,
                                    boolean cold, boolean mountain) {
        // Lower-casing with Locale.ROOT makes the substring tests case-insensitive and independent
        // of the server's locale.
        String id = biome.toLowerCase(Locale.ROOT);
        // Rules are tried in order and the first match wins. For example, "snowy_taiga" meets the
        // cold test and gets spruce before the taiga rule is reached, and an unnamed biome with
        // temperature 2.0 and downfall 0.1 gets acacia.
        if (id.contains("desert") || id.contains("badlands")
                || temperature > 1.5F && downfall < 0.25F) {
            return new HouseStyle("tree", "acacia");
        }
        if (cold || id.contains("frozen") || id.contains("snow") || id.contains("ice_spikes")) {
            return new HouseStyle("tree", "spruce");
        }
        if (mountain || id.contains("stony_peaks") || id.contains("windswept")
                || id.contains("mountain")) {
            return new HouseStyle("tree", "birch");
        }
        if (id.contains("swamp") || id.contains("marsh")) {
            return new HouseStyle("tree", "mangrove");
        }
        if (id.contains("savanna")) {
            return new HouseStyle("tree", "acacia");
        }
        if (id.contains("birch")) {
            return new HouseStyle("tree", "birch");
        }
        if (id.contains("cherry")) {
            return new HouseStyle("tree", "cherry");
        }
        if (id.contains("jungle") || id.contains("rainforest")) {
            return new HouseStyle("tree", "jungle");
        }
        if (id.contains("dark_forest") || id.contains("roofed")) {
            return new HouseStyle("tree", "dark_oak");
        }
        // The temperature test is a late fallback, reached only after no name rule has matched.
        if (id.contains("taiga") || id.contains("pine") || id.contains("conifer")
                || temperature < 0.3F) {
            return new HouseStyle("tree", "spruce");
        }
        return ORIGINAL;
    }

    public String label() {
        // The default arm covers "tree", the only building that choose produces.
        return switch (building) {
            case "winter_lodge" -> "Refugio del Invierno";
            case "desert_observatory" -> "Observatorio del Oasis";
            case "mountain_retreat" -> "Retiro de la Cumbre";
            case "savanna_haven" -> "Refugio de Acacia";
            case "swamp_stilts" -> "Casa del Humedal";
            default -> "Árbol de Moro";
        };
    }
}
