// Stand-in for GeckoLib's AnimatableManager: an instance's controllers by name.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(controller -> controllers.put(controller.getName(), (AnimationController<T>) controller));
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return controllers;
    }

    /**
     * GeckoLib's add takes varargs and returns the registrar; this one takes one, returning
     * nothing.
     */
    @FunctionalInterface
    public interface ControllerRegistrar {
        void add(AnimationController<?> controller);
    }
}
