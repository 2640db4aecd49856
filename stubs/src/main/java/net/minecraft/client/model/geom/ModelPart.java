// Stand-in for Minecraft's ModelPart: a posed part with its cubes and children, rendered as quads into a vertex
// consumer; only what npcplus calls.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void loadPose(PartPose pose) {
        x = pose.x(); y = pose.y(); z = pose.z();
        xRot = pose.xRot(); yRot = pose.yRot(); zRot = pose.zRot();
    }

    public void copyFrom(ModelPart other) {
        x = other.x; y = other.y; z = other.z;
        xRot = other.xRot; yRot = other.yRot; zRot = other.zRot;
    }

    // Offsets are in model pixels, 16 to a block, as the game's parts are.
    public void render(PoseStack poses, VertexConsumer out, int light, int overlay, int color) {
        poses.pushPose();
        poses.translate(x / 16F, y / 16F, z / 16F);
        poses.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        PoseStack.Pose pose = poses.last();
        for (Cube cube : cubes) cube.emit(pose, out, light, overlay, color);
        for (ModelPart child : children.values()) child.render(poses, out, light, overlay, color);
        poses.popPose();
    }

    public record Cube(float x, float y, float z, float w, float h, float d) {
        // Corner bit 1 is +x, 2 is +y, 4 is +z; one row per face.
        private static final int[][] FACES = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};

        void emit(PoseStack.Pose pose, VertexConsumer out, int light, int overlay, int color) {
            for (int[] face : FACES) {
                for (int c : face) {
                    out.addVertex(pose.pose(), (x + ((c & 1) != 0 ? w : 0)) / 16F, (y + ((c & 2) != 0 ? h : 0)) / 16F,
                            (z + ((c & 4) != 0 ? d : 0)) / 16F).setColor(color).setUv(0, 0).setOverlay(overlay).setLight(light);
                }
            }
        }
    }
}
