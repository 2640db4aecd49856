/*
 * Computes screen rectangles for texture and model previews placed relative to a GUI's origin and
 * clipped to the screen, and a zoom that fits a model inside such a rectangle.
 */
package dev.minetia.npcplus.client;

public final class PreviewViewport {
    private PreviewViewport() {}

    public record Bounds(int left, int top, int right, int bottom) {
        public int width() { return right - left; }
        public int height() { return bottom - top; }
        /**
         * A rectangle 16 pixels or less in either direction counts as empty, and fitZoom then
         * returns 0.
         */
        public boolean empty() { return width() <= 16 || height() <= 16; }
        public int centerX() { return left + width() / 2; }
        public int baselineY() { return bottom - 8; }
    }

    public static Bounds texture(int guiLeft, int guiTop, int screenWidth, int screenHeight) {
        return onScreen(guiLeft + 260, guiTop + 18, guiLeft + 358, guiTop + 160, screenWidth, screenHeight);
    }

    public static Bounds model(int guiLeft, int guiTop, int imageWidth, int imageHeight, int xOffset,
                               int screenWidth, int screenHeight) {
        // The left edge sits at least 132 in and moves right with a positive xOffset; the bottom
        // stops 36 above the image end but no lower than 204.
        return onScreen(guiLeft + Math.max(132, xOffset + 132), guiTop + 32,
                guiLeft + imageWidth - 8, guiTop + Math.min(204, imageHeight - 36), screenWidth, screenHeight);
    }

    private static Bounds onScreen(int left, int top, int right, int bottom, int width, int height) {
        return new Bounds(Math.max(0, left), Math.max(0, top), Math.min(width, right), Math.min(height, bottom));
    }

    public static float fitZoom(float requested, Bounds bounds, double modelWidth, double modelHeight,
                                double pixelsPerZoom) {
        if (bounds.empty()) return 0f;
        double wanted = positive(requested, 1.0);
        double unit = positive(pixelsPerZoom, 30.0);
        double width = positive(modelWidth, 0.6) * 1.6;
        double height = positive(modelHeight, 1.8) * 1.15;
        // Bounds 100 by 160 with model 0.6 by 1.8 and unit 30 give min(84 / 28.8, 144 / 62.1),
        // about min(2.92, 2.32), so a requested zoom of 3 is capped at 2.32.
        double fit = Math.min((bounds.width() - 16) / (width * unit), (bounds.height() - 16) / (height * unit));
        return (float) Math.min(wanted, fit);
    }

    private static double positive(double value, double fallback) {
        // Non-finite, zero or negative inputs fall back to the given default.
        return Double.isFinite(value) && value > 0 ? value : fallback;
    }
}
