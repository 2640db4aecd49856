// Stand-in for CustomNPCs' ModelNPCGolem: the golem NPC's parts, posed for walking and looking; it prints as its
// body's height and its legs' pitch. Only what npcplus calls.
package noppes.npcs.client.model;

import net.minecraft.client.model.EntityModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import noppes.npcs.shared.client.model.NopModelPart;

public class ModelNPCGolem<T extends Entity> extends EntityModel<T> {
    public final NopModelPart head = new NopModelPart(-7);
    public final NopModelPart hat = new NopModelPart(-7);
    public final NopModelPart body = new NopModelPart(-7);
    public final NopModelPart rightArm = new NopModelPart(-7);
    public final NopModelPart leftArm = new NopModelPart(-7);
    public final NopModelPart rightLeg = new NopModelPart(11);
    public final NopModelPart leftLeg = new NopModelPart(11);

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = hat.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = hat.xRot = headPitch * Mth.DEG_TO_RAD;
        float swing = (float) Math.cos(limbSwing * 0.6662F) * limbSwingAmount;
        rightLeg.xRot = -1.5F * swing;
        leftLeg.xRot = 1.5F * swing;
        rightLeg.yRot = leftLeg.yRot = 0;
        rightArm.xRot = -swing;
        leftArm.xRot = swing;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "ModelNPCGolem body y=%.0f legs pitch=%.0f°", body.y,
                Math.toDegrees(rightLeg.xRot));
    }
}
