// Stand-in for Minecraft's Options: the client settings npcplus reads, at their defaults.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }
}
