// Stand-in for GeckoLib's AnimationController: a named controller with its state handler, triggerable clips
// and playback speed.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final String name;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerable = new HashMap<>();
    private RawAnimation triggered;
    private double speed = 1.0;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerable.put(name, animation);
        return this;
    }

    public boolean tryTriggerAnimation(String name) {
        RawAnimation animation = triggerable.get(name);
        if (animation == null) return false;
        triggered = animation;
        return true;
    }

    public void setAnimationSpeed(double speed) {
        this.speed = speed;
    }
}
