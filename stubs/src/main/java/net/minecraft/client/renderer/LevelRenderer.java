// Stand-in for Minecraft's LevelRenderer: each frame draws the sky's vertex buffer, which stays empty until a
// sky mesh is built (the stand-in builds none). Only what npcplus needs.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexBuffer;

public class LevelRenderer {
    private final VertexBuffer skyBuffer = new VertexBuffer();

    public void renderLevel() {
        skyBuffer.draw();
    }
}
