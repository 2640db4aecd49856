// Stand-in for GeckoLib's AnimationState: the data a controller's handler reads, and the clip it sets.
package software.bernie.geckolib.animation;

import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.constant.dataticket.DataTicket;

public class AnimationState<T extends GeoAnimatable> {
    private final AnimationController<T> controller;
    private final Map<DataTicket<?>, Object> data;
    private RawAnimation animation;

    /**
     * GeckoLib's constructor takes the animatable, limb swing, partial tick and a moving flag
     * instead.
     */
    public AnimationState(AnimationController<T> controller, Map<DataTicket<?>, Object> data) {
        this.controller = controller;
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    public <D> D getData(DataTicket<D> ticket) {
        return (D) data.get(ticket);
    }

    public AnimationController<T> getController() {
        return controller;
    }

    public PlayState setAndContinue(RawAnimation animation) {
        this.animation = animation;
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
