// Stand-in for Minecraft's Options: the client settings npcplus reads, at their defaults.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 69, "key.categories.inventory");
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    public Options() {
        KeyMapping.register(keyInventory);
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }
}
