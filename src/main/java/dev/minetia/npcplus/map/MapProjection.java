package dev.minetia.npcplus.map;

/**
 * View of the world on a screen rectangle: the centre block sits in the middle, scale is GUI pixels per
 * block, +X points right and +Z down (north up).
 */
public record MapProjection(double centerX, double centerZ, double scale, int x, int y, int width, int height) {
    private static final double MIN_SCALE = 0.25;
    private static final double MAX_SCALE = 8;
    /** Each zoom step multiplies the scale by 1.25; the buttons pass 2 steps, the wheel its delta. */
    private static final double STEP = 1.25;

    public double screenX(double worldX) {
        return x + width / 2.0 + (worldX - centerX) * scale;
    }

    public double screenY(double worldZ) {
        return y + height / 2.0 + (worldZ - centerZ) * scale;
    }

    public double worldX(double screenX) {
        return centerX + (screenX - x - width / 2.0) / scale;
    }

    public double worldZ(double screenY) {
        return centerZ + (screenY - y - height / 2.0) / scale;
    }

    public boolean contains(double px, double py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    /** Positive amounts zoom in. The world point under the anchor stays under it; the scale is clamped. */
    public MapProjection zoom(double amount, double anchorX, double anchorY) {
        double next = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * Math.pow(STEP, amount)));
        double wx = worldX(anchorX), wz = worldZ(anchorY);
        return new MapProjection(wx - (anchorX - x - width / 2.0) / next, wz - (anchorY - y - height / 2.0) / next,
                next, x, y, width, height);
    }

    /** Pans by a drag of (dx, dy) GUI pixels, so the map follows the cursor. */
    public MapProjection move(double dx, double dy) {
        return new MapProjection(centerX - dx / scale, centerZ - dy / scale, scale, x, y, width, height);
    }
}
