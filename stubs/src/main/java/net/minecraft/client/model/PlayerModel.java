// Stand-in for Minecraft's PlayerModel: the player's parts and their overlay layers; only what npcplus calls.
package net.minecraft.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * Unlike Minecraft's PlayerModel, this class extends no humanoid or entity model, so it has no
 * setupAnim.
 */
public class PlayerModel<T extends LivingEntity> {
    public boolean young;
    public boolean riding;
    public float attackTime;
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart jacket;
    public final ModelPart rightArm;
    public final ModelPart rightSleeve;
    public final ModelPart leftArm;
    public final ModelPart leftSleeve;
    public final ModelPart rightLeg;
    public final ModelPart rightPants;
    public final ModelPart leftLeg;
    public final ModelPart leftPants;

    public PlayerModel(ModelPart root, boolean slim) {
        head = root.getChild("head"); hat = root.getChild("hat");
        body = root.getChild("body"); jacket = root.getChild("jacket");
        rightArm = root.getChild("right_arm"); rightSleeve = root.getChild("right_sleeve");
        leftArm = root.getChild("left_arm"); leftSleeve = root.getChild("left_sleeve");
        rightLeg = root.getChild("right_leg"); rightPants = root.getChild("right_pants");
        leftLeg = root.getChild("left_leg"); leftPants = root.getChild("left_pants");
    }

    // Each part and its overlay share a box; slim arms are 3 pixels wide and sit half a pixel lower.
    public static MeshDefinition createMesh(boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        float arm = slim ? 3 : 4, shoulder = slim ? 2.5F : 2;
        part(root, "head", "hat", CubeListBuilder.create().addBox(-4, -8, -4, 8, 8, 8), PartPose.ZERO);
        part(root, "body", "jacket", CubeListBuilder.create().addBox(-4, 0, -2, 8, 12, 4), PartPose.ZERO);
        part(root, "right_arm", "right_sleeve", CubeListBuilder.create().addBox(1 - arm, -2, -2, arm, 12, 4), PartPose.offset(-5, shoulder, 0));
        part(root, "left_arm", "left_sleeve", CubeListBuilder.create().addBox(-1, -2, -2, arm, 12, 4), PartPose.offset(5, shoulder, 0));
        part(root, "right_leg", "right_pants", CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4), PartPose.offset(-1.9F, 12, 0));
        part(root, "left_leg", "left_pants", CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4), PartPose.offset(1.9F, 12, 0));
        return mesh;
    }

    private static void part(PartDefinition root, String name, String overlay, CubeListBuilder cubes, PartPose pose) {
        root.addOrReplaceChild(name, cubes, pose);
        // Minecraft gives each overlay its own texture offset and grows its box by a fraction of a
        // pixel; here it repeats the part's box.
        root.addOrReplaceChild(overlay, cubes, pose);
    }

    public void renderToBuffer(PoseStack poses, VertexConsumer out, int light, int overlay, int color) {
        for (ModelPart part : List.of(head, hat, body, jacket, rightArm, rightSleeve, leftArm, leftSleeve, rightLeg, rightPants, leftLeg, leftPants))
            part.render(poses, out, light, overlay, color);
    }
}
