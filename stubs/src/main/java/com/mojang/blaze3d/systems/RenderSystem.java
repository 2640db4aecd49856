// Stand-in for Minecraft's RenderSystem: GL state is not rebuilt, so calls are no-ops over JOML matrices; only
// what npcplus calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexSorting;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static Matrix4f projection = new Matrix4f();
    private static VertexSorting sorting = VertexSorting.ORTHOGRAPHIC_Z;

    private RenderSystem() {
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    /**
     * The game copies the stack's top to the shaders here; this stub does not, so nothing reads
     * the stack.
     */
    public static void applyModelViewMatrix() {
    }

    public static Matrix4f getProjectionMatrix() {
        return projection;
    }

    public static VertexSorting getVertexSorting() {
        return sorting;
    }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting order) {
        projection = new Matrix4f(matrix);
        sorting = order;
    }

    public static void clear(int mask, boolean checkError) {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }
}
