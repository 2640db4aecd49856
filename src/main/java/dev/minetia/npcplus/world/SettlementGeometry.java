/*
 * Computes settlement candidate positions from fixed, seed-based rings around spawn, tests
 * rectangles for overlap, and checks a distance band, with fixed plot offsets.
 */
package dev.minetia.npcplus.world;

import dev.minetia.npcplus.story.CampaignState;

import java.util.List;

/** Geometría determinista para elegir y repartir el asentamiento. */
public final class SettlementGeometry {
    public static final int RESERVATION_RADIUS = 96;
    /**
     * Equals 9 rings of 16 points each.
     */
    public static final int SEARCH_LIMIT = 144;

    private SettlementGeometry() {
    }

    /** Nueve anillos de 16 puntos cada uno, entre 81 y 159 bloques del spawn. */
    private static final int[] RADII = {120, 110, 130, 100, 140, 90, 150, 81, 159};

    public record Candidate(int x, int z) {
    }

    public record Plot(String id, int x, int z, String flag) {
    }

    public static final List<Plot> PLOTS = List.of(
            new Plot("blacksmith_house", 32, 0, "herrero_rescatado"),
            new Plot("alchemist_house", -32, 0, "alquimista_rescatado"),
            new Plot("village_square", 0, 36, "asentamiento_crecido"),
            new Plot("garden", 0, -36, "asentamiento_crecido"));

    public static Candidate candidate(int spawnX, int spawnZ, long worldSeed, int attempt) {
        if (attempt < 0 || attempt >= SEARCH_LIMIT) {
            throw new IllegalArgumentException("Búsqueda agotada");
        }
        // attempt / 16 picks the ring and attempt % 16 one of 16 angles 22.5 degrees apart,
        // starting at seed mod 360 degrees. For example, seed 90 and attempt 17 give radius 110 at
        // 112.5 degrees, so the offset is (-42, 102).
        int radius = RADII[attempt / 16];
        double base = Math.floorMod(worldSeed, 360L) * Math.PI / 180.0;
        double angle = base + attempt % 16 * Math.PI * 2.0 / 16.0;
        return new Candidate(spawnX + (int) Math.round(Math.cos(angle) * radius),
                spawnZ + (int) Math.round(Math.sin(angle) * radius));
    }

    public static boolean overlaps(int x, int z, int width, int depth, CampaignState.Site other) {
        // Rectangles are half-open, so sites that only touch edges do not overlap.
        return x < other.x() + other.width() && x + width > other.x()
                && z < other.z() + other.depth() && z + depth > other.z();
    }

    public static boolean preferredDistance(int spawnX, int spawnZ, int x, int z) {
        // Long arithmetic keeps the squares from overflowing int; the band accepts distances from
        // 80 to 160 blocks inclusive.
        long dx = (long) x - spawnX;
        long dz = (long) z - spawnZ;
        long distanceSquared = dx * dx + dz * dz;
        return distanceSquared >= 80L * 80L && distanceSquared <= 160L * 160L;
    }
}
