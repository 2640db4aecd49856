// Stand-in for Minecraft's VertexSorting: how a projection orders translucent vertices; only what npcplus names.
package com.mojang.blaze3d.vertex;

public enum VertexSorting {
    DISTANCE_TO_ORIGIN,
    ORTHOGRAPHIC_Z
}
