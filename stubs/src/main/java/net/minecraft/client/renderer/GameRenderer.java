// Stand-in for Minecraft's GameRenderer: holds the main camera; only what npcplus calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Camera camera;

    public GameRenderer(Minecraft minecraft) {
        camera = new Camera(minecraft);
    }

    public Camera getMainCamera() {
        return camera;
    }
}
