// Stand-in for Minecraft's DynamicTexture: a texture over an in-memory image; uploading reaches no GL. Only
// what npcplus calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public void upload() {
    }
}
