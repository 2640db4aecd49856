package dev.minetia.npcplus.map;

/**
 * Projects a point, given relative to the camera, onto the GUI with the camera's yaw, pitch and vertical
 * field of view.
 */
public final class WaypointProjection {
    /** inside is false when the point lies off screen and was clamped to the screen's edge. */
    public record Point(double x, double y, boolean inside) {
    }

    private static final int EDGE = 8;

    private WaypointProjection() {
    }

    /** Null when the point cannot be drawn: behind the camera, at the camera, or an empty screen. */
    public static Point project(double dx, double dy, double dz, float yaw, float pitch, double fov, int width, int height) {
        if (width <= 2 * EDGE || height <= 2 * EDGE) return null;
        double yr = Math.toRadians(yaw), pr = Math.toRadians(pitch);
        double sy = Math.sin(yr), cy = Math.cos(yr), sp = Math.sin(pr), cp = Math.cos(pr);
        // Minecraft's look vector for yaw/pitch, with right and up vectors perpendicular to it.
        double forward = -sy * cp * dx - sp * dy + cy * cp * dz;
        double right = -cy * dx - sy * dz;
        double up = -sy * sp * dx + cp * dy + cy * sp * dz;
        if (forward <= 0.05) return null;
        double focal = (height / 2.0) / Math.tan(Math.toRadians(fov) / 2);
        double x = width / 2.0 + right / forward * focal, y = height / 2.0 - up / forward * focal;
        boolean inside = x >= 0 && y >= 0 && x < width && y < height;
        return new Point(Math.max(EDGE, Math.min(width - EDGE, x)), Math.max(EDGE, Math.min(height - EDGE, y)), inside);
    }
}
