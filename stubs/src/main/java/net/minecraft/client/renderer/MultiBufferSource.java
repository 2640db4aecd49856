// Stand-in for Minecraft's MultiBufferSource: vertex buffers are not rebuilt; only what npcplus names.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
