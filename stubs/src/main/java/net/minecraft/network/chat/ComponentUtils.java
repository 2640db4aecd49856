// Stand-in for Minecraft's ComponentUtils: only what npcplus calls (no click events: the text itself).
package net.minecraft.network.chat;

public final class ComponentUtils {
    private ComponentUtils() {
    }

    public static MutableComponent copyOnClickText(String text) {
        return Component.literal("[" + text + "]");
    }
}
