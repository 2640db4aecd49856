// Stand-in for GeckoLib's GeoReplacedEntity: animates an entity of another type through one shared animatable.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public interface GeoReplacedEntity extends GeoAnimatable {
    EntityType<?> getReplacingEntityType();

    default void triggerAnim(Entity relatedEntity, String controllerName, String animName) {
        var controller = getAnimatableInstanceCache().getManagerForId(relatedEntity.getId()).getAnimationControllers().get(controllerName);
        if (controller != null) controller.tryTriggerAnimation(animName);
    }
}
