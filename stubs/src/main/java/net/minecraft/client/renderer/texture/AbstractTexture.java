// Stand-in for Minecraft's AbstractTexture: a texture the TextureManager holds; no GL; only what npcplus calls.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
