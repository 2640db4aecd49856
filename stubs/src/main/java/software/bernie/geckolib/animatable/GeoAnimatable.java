// Stand-in for GeckoLib's GeoAnimatable: an object with animation controllers and their per-instance cache.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar registrar);

    AnimatableInstanceCache getAnimatableInstanceCache();
}
