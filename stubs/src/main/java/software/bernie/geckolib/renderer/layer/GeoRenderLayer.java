// Stand-in for GeckoLib's GeoRenderLayer: a layer drawn over a renderer's model.
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * Holds the renderer and a no-op renderForBone, lacking GeckoLib's render and preRender hooks.
 */
public abstract class GeoRenderLayer<T extends GeoAnimatable> {
    protected final GeoRenderer<T> renderer;

    protected GeoRenderLayer(GeoRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void renderForBone(PoseStack poses, T animatable, GeoBone bone, RenderType type, MultiBufferSource buffers,
            float partial, int light, int overlay) {
    }
}
