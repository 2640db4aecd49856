// Stand-in for GeckoLib's GeoRenderer: a renderer of one animatable.
package software.bernie.geckolib.renderer;

import software.bernie.geckolib.animatable.GeoAnimatable;

public interface GeoRenderer<T extends GeoAnimatable> {
    T getAnimatable();
}
