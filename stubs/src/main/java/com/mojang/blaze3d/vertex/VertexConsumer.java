// Stand-in for Minecraft's VertexConsumer: where a render type's vertices go; only what npcplus calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int color);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        org.joml.Vector3f at = pose.transformPosition(x, y, z, new org.joml.Vector3f());
        return addVertex(at.x, at.y, at.z);
    }

    /**
     * Always normalises, unlike the game's pose, which skips that when its normals are trusted.
     */
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        org.joml.Vector3f normal = pose.normal().transform(x, y, z, new org.joml.Vector3f()).normalize();
        return setNormal(normal.x, normal.y, normal.z);
    }
}
