// Stand-in for Minecraft's LightTexture: packed light (block light 15 << 4, sky light 15 << 20); only what
// npcplus calls.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 15 << 4 | 15 << 20;
}
