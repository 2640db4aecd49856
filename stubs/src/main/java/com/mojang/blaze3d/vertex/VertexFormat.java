// Stand-in for Mojang's VertexFormat: the draw modes of a vertex buffer; only what npcplus names.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        TRIANGLES(4),
        QUADS(7);

        public final int asGLMode;

        Mode(int asGLMode) {
            this.asGLMode = asGLMode;
        }
    }
}
