// Stand-in for Minecraft's DynamicTexture: a texture over an in-memory image; upload counts the uploads instead
// of reaching GL. Only what npcplus calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;
    private int uploads;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        uploads++;
    }

    public int uploads() {
        return uploads;
    }
}
