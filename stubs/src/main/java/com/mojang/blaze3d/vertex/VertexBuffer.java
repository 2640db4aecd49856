// Stand-in for Mojang's VertexBuffer: a GPU buffer whose draw mode is set when a mesh is uploaded (the stand-in
// uploads none); drawing one without a mode fails, as in the game. Nothing is rasterised. Only what npcplus calls.
package com.mojang.blaze3d.vertex;

public class VertexBuffer {
    private VertexFormat.Mode mode;

    public void draw() {
        if (mode.asGLMode < 0) throw new IllegalStateException("Unknown draw mode " + mode);
    }
}
