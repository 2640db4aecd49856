// Stand-in for Minecraft's OverlayTexture: the packed overlay coordinates (u 0, v 10: no hurt or white flash);
// only what npcplus calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
}
