// Stand-in for Minecraft's KeyMapping: a named key; presses while no screen is open count as clicks that the
// mod consumes. Only what npcplus calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.key = key;
    }

    public KeyMapping(String name, net.neoforged.neoforge.client.settings.IKeyConflictContext context, InputConstants.Key key, String category) {
        this(name, InputConstants.Type.KEYSYM, key.getValue(), category);
    }

    public static void register(KeyMapping mapping) {
        ALL.add(mapping);
    }

    public static void click(int key) {
        for (KeyMapping mapping : ALL) if (mapping.key == key) mapping.clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(int key, int scan) {
        return key == this.key;
    }
}
