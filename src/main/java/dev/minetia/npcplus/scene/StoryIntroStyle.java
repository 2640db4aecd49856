/*
 * Timing and layout math for a 240-tick intro overlay: when it is active, its fade, its text scale
 * and its ARGB colour.
 */
package dev.minetia.npcplus.scene;

public final class StoryIntroStyle {
    public static final int DURATION = 240;

    private StoryIntroStyle() {}

    public static boolean quiet(int tick, boolean screenOpen) {
        return tick >= 0 && tick < DURATION && !screenOpen;
    }

    /**
     * Fades in and out over 24 ticks each; age 12 gives 0.5, age 120 gives 1 and age 228 gives
     * 0.5.
     */
    public static float opacity(float ageTicks) {
        return Math.max(0.0F, Math.min(1.0F,
                Math.min(ageTicks / 24.0F, (DURATION - ageTicks) / 24.0F)));
    }

    public static float scale(int screenWidth, int screenHeight, int textWidth) {
        return Math.max(0.4F, Math.min(3.0F, Math.min(
                (screenWidth - 32.0F) / Math.max(1, textWidth + 8),
                (screenHeight - 32.0F) / 44.0F)));
    }

    public static int color(int rgb, float opacity) {
        // Alpha is kept between 4 and 255, then placed above the 24 RGB bits.
        int alpha = Math.max(4, Math.min(255, Math.round(opacity * 255.0F)));
        return alpha << 24 | (rgb & 0xFFFFFF);
    }
}
