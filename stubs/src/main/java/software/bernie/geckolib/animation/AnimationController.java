// Stand-in for GeckoLib's AnimationController: a named controller with its state handler, triggerable clips
// and playback speed; each frame it plays a triggered clip out, else the clip its handler sets.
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
    private int triggeredTicks;
    private RawAnimation current;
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
        triggeredTicks = 0;
        return true;
    }

    public void stopTriggeredAnimation() {
        triggered = null;
    }

    public void setAnimation(RawAnimation animation) {
        current = animation;
    }

    public RawAnimation getCurrentRawAnimation() {
        return current;
    }

    // The host's part: one frame, a tick long. A triggered clip plays for its length in ticks, then the handler
    // picks the clip again; STOP plays none.
    public void process(AnimationState<T> state, java.util.function.ToIntFunction<RawAnimation> lengthTicks) {
        if (triggered != null && triggeredTicks++ < lengthTicks.applyAsInt(triggered)) {
            current = triggered;
            return;
        }
        stopTriggeredAnimation();
        if (handler.handle(state) == PlayState.STOP) current = null;
    }

    public void setAnimationSpeed(double speed) {
        this.speed = speed;
    }

    public double getAnimationSpeed() {
        return speed;
    }
}
