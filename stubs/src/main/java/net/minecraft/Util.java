// Stand-in for Minecraft's Util: the monotonic clock; only what npcplus calls.
package net.minecraft;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
