/*
 * Resolves each character's model, texture and animation files and its render type for GeckoLib.
 * etapalotl uses the ogre_merchant assets in the kingsandmonsters namespace; every other name maps
 * to npcplus:<folder>/<name><suffix>, so moro's model is npcplus:geo/moro.geo.json.
 * setCustomAnimations turns moro's "head_look" bone after the clips are applied and leaves the
 * other characters unchanged.
 */
package dev.minetia.npcplus.client.character;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public final class CharacterModel extends GeoModel<CharacterAnimation> {
    private final String name;

    public CharacterModel(String name) {
        this.name = name;
    }

    private ResourceLocation resource(String folder, String suffix) {
        return name.equals("etapalotl")
                ? ResourceLocation.fromNamespaceAndPath("kingsandmonsters", folder + "/ogre_merchant" + suffix)
                : ResourceLocation.fromNamespaceAndPath("npcplus", folder + "/" + name + suffix);
    }

    @Override
    public ResourceLocation getModelResource(CharacterAnimation animatable) {
        return resource("geo", ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CharacterAnimation animatable) {
        return resource("textures/entity", ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(CharacterAnimation animatable) {
        return resource("animations", ".animation.json");
    }

    @Override
    public RenderType getRenderType(CharacterAnimation animatable, ResourceLocation texture) {
        // Cutout drops transparent pixels and no-cull draws both sides of each face.
        return RenderType.entityCutoutNoCull(texture);
    }

    @Override
    public void setCustomAnimations(CharacterAnimation animatable, long instanceId,
                                    AnimationState<CharacterAnimation> state) {
        EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
        // Without entity model data there is no look direction to follow.
        if (data == null) return;
        if (name.equals("moro")) {
            // Follow the look direction within small head angles.
            getBone("head_look").ifPresent(b -> {
                // Angles are clamped in degrees and then converted to radians; a 30° pitch becomes
                // 10° and a 40° yaw becomes 25°.
                b.setRotX(Mth.clamp(data.headPitch(), -10, 10) * Mth.DEG_TO_RAD);
                b.setRotY(Mth.clamp(data.netHeadYaw(), -25, 25) * Mth.DEG_TO_RAD);
            });
        }
    }
}
