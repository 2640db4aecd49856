// Stand-in for GeckoLib's BlockAndItemGeoLayer: draws the stacks its subclass assigns to bones.
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * Sends each bone's non-null stack to renderStackForBone, which draws nothing in this stub, unlike
 * GeckoLib's item-renderer call.
 */
public class BlockAndItemGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    public BlockAndItemGeoLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    public void renderForBone(PoseStack poses, T animatable, GeoBone bone, RenderType type, MultiBufferSource buffers,
            float partial, int light, int overlay) {
        ItemStack stack = getStackForBone(bone, animatable);
        if (stack != null) renderStackForBone(poses, bone, stack, animatable, buffers, partial, light, overlay);
    }

    protected ItemStack getStackForBone(GeoBone bone, T animatable) {
        return null;
    }

    protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, T animatable) {
        return ItemDisplayContext.NONE;
    }

    protected void renderStackForBone(PoseStack poses, GeoBone bone, ItemStack stack, T animatable, MultiBufferSource buffers,
            float partial, int light, int overlay) {
    }
}
