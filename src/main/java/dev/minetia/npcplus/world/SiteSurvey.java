/*
 * Tests a rectangular footprint for building in two resumable passes, with step() handling at most
 * 96 columns per call. The first pass reads each column's ground height and accepts only suitable
 * ground whose heights differ by at most one block; the highest level minus the foundation depth
 * becomes the site's base y. The second pass checks every column above that base for free space
 * across the building's height. A survey built with a saved site starts at the second pass, and
 * revalidate repeats that pass in one call.
 */
package dev.minetia.npcplus.world;

import dev.minetia.npcplus.story.CampaignState;

import java.util.function.BooleanSupplier;

public final class SiteSurvey {
    public static final int COLUMNS_PER_TICK = 96;
    private final int x;
    private final int z;
    private final int width;
    private final int height;
    private final int depth;
    private final int foundation;
    private final boolean fixed;
    /**
     * Position in the footprint for the current pass, from 0 to width * depth.
     */
    private int cursor;
    public enum Result {
        WORKING,
        UNLOADED,
        REJECTED,
        READY
    }

    public interface Terrain {
        boolean loaded(int x, int z, int width, int depth);
        int groundHeight(int x, int z);
        boolean suitableGround(int x, int y, int z);

        boolean clearColumn(int x, int y, int z, int height, int foundation);

        int minY();
        int maxY();
    }

    private int min = Integer.MAX_VALUE;
    private int max = Integer.MIN_VALUE;
    private CampaignState.Site site;
    private Result result = Result.WORKING;
    public SiteSurvey(int x, int z, int width, int height, int depth, int foundation) {
        this(x, z, width, height, depth, foundation, null);
    }

    public SiteSurvey(int x, int z, int width, int height, int depth, int foundation, CampaignState.Site fixed) {
        // Each dimension must be 1 to 48, and the foundation must be shallower than the building's
        // height.
        if (width < 1 || width > 48 || depth < 1 || depth > 48 || height < 1 || height > 48 || foundation < 0 || foundation >= height) throw new IllegalArgumentException("Dimensiones de sondeo inválidas");
        if (fixed != null && (fixed.x() != x || fixed.z() != z || fixed.width() != width || fixed.depth() != depth)) throw new IllegalArgumentException("La parcela guardada no coincide con el sondeo");
        this.x = x; this.z = z; this.width = width; this.height = height; this.depth = depth; this.foundation = foundation;
        this.fixed = fixed != null; site = fixed;
    }

    public Result step(Terrain terrain, BooleanSupplier timeRemaining) {
        // READY and REJECTED are final, so repeated calls return them without reading terrain.
        if (result == Result.READY || result == Result.REJECTED) return result;
        if (!terrain.loaded(x, z, width, depth)) return Result.UNLOADED;
        for (int work = 0; work < COLUMNS_PER_TICK && timeRemaining.getAsBoolean(); work++) {
            // The footprint is walked column by column: with depth 5, cursor 7 is the column at (x
            // + 1, z + 2).
            int px = x + cursor / depth, pz = z + cursor % depth;
            if (site == null) {
                int y = terrain.groundHeight(px, pz);
                if (!terrain.suitableGround(px, y, pz)) return result = Result.REJECTED;
                min = Math.min(min, y);
                max = Math.max(max, y);
                // Rejects as soon as the lowest and highest ground differ by more than one block.
                if (max - min > 1) return result = Result.REJECTED;
                if (++cursor == width * depth) {
                    // Ground at 64 and 65 with foundation 1 gives base 64; the base must be at or
                    // above minY, and base plus height must stay below maxY.
                    int origin = max - foundation;
                    if (origin < terrain.minY() || origin + height >= terrain.maxY()) return result = Result.REJECTED;
                    site = new CampaignState.Site(x, origin, z, width, depth);
                    cursor = 0;
                }
            } else {
                if (site.y() < terrain.minY() || site.y() + height >= terrain.maxY() || !terrain.clearColumn(px, site.y(), pz, height, foundation))
                    return result = Result.REJECTED;
                if (++cursor == width * depth) return result = Result.READY;
            }
        }
        return Result.WORKING;
    }

    /**
     * null until the second pass has passed every column.
     */
    public CampaignState.Site site() { return result == Result.READY ? site : null; }
    public String phase() { return site == null ? "relieve" : "espacio libre"; }
    public boolean fixed() { return fixed; }

    public static boolean revalidate(Terrain terrain, CampaignState.Site site, int height, int foundation) {
        if (!terrain.loaded(site.x(), site.z(), site.width(), site.depth())
            || site.y() < terrain.minY() || site.y() + height >= terrain.maxY()) return false;
        for (int dx = 0; dx < site.width(); dx++) for (int dz = 0; dz < site.depth(); dz++)
            if (!terrain.clearColumn(site.x() + dx, site.y(), site.z() + dz, height, foundation)) return false;
        return true;
    }
}
