// Stand-in for Minecraft's MultiBufferSource: hands out a vertex buffer per render type; nothing is rasterised,
// so the vertices are dropped; only what npcplus calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer DROPPED = new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) { return this; }
            public VertexConsumer setColor(int color) { return this; }
            public VertexConsumer setUv(float u, float v) { return this; }
            public VertexConsumer setOverlay(int overlay) { return this; }
            public VertexConsumer setLight(int light) { return this; }
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return DROPPED;
        }

        public void endBatch() {
        }
    }
}
