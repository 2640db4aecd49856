// Stand-in for GeckoLib's GeoReplacedEntityRenderer: renders an entity through a shared animatable's model and
// layers: each frame its bones come from the geometry file, its controllers play their clips from the animation
// file, and it records the entity, model, texture and playing clips in the level frame; nothing is rasterised.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.constant.dataticket.DataTicket;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoReplacedEntityRenderer<E extends Entity, T extends GeoAnimatable> extends EntityRenderer<E> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final T animatable;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected E currentEntity;
    private static final Set<String> MISSING = new HashSet<>();

    public GeoReplacedEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model, T animatable) {
        super(context);
        this.model = model;
        this.animatable = animatable;
    }

    @Override
    public T getAnimatable() {
        return animatable;
    }

    public E getCurrentEntity() {
        return currentEntity;
    }

    public GeoReplacedEntityRenderer<E, T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    @Override
    public void render(E entity, float yaw, float partial, PoseStack poses, MultiBufferSource buffers, int light) {
        currentEntity = entity;
        Map<String, GeoBone> bones = model.getBakedModel(model.getModelResource(animatable));
        Map<DataTicket<?>, Object> data = new HashMap<>();
        // isSitting and isChild are always false here, where GeckoLib takes them from the entity's
        // riding and baby state.
        data.put(DataTickets.ENTITY, entity);
        if (entity instanceof LivingEntity living)
            data.put(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(false, false, living.yHeadRot - living.yBodyRot, living.getXRot()));
        List<String> playing = new ArrayList<>();
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(entity.getId());
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            // A triggered clip ends after its stages' summed lengths, each rounded up to ticks
            // (1.05 s gives 21), even for looped stages, which keep a triggered animation going in
            // GeckoLib.
            controller.process(new AnimationState<>(controller, data), clip -> clip.getAnimationStages().stream()
                    .mapToInt(stage -> (int) Math.ceil(20 * Objects.requireNonNullElse(model.getAnimation(animatable, stage.name()), 0.0))).sum());
            RawAnimation current = controller.getCurrentRawAnimation();
            if (current == null) continue;
            for (RawAnimation.Stage stage : current.getAnimationStages()) {
                if (model.getAnimation(animatable, stage.name()) == null) {
                    if (MISSING.add(stage.name())) LogUtils.getLogger().warn("Unable to find animation: {}", stage.name());
                } else {
                    playing.add(stage.name() + (controller.getAnimationSpeed() == 1 ? "" : String.format(Locale.ROOT, " x%.2f", controller.getAnimationSpeed())));
                }
            }
        }
        model.setCustomAnimations(animatable, entity.getId(), new AnimationState<>(null, data));
        RenderType type = model.getRenderType(animatable, model.getTextureResource(animatable));
        Minecraft.getInstance().levelFrame().add(entity.getName().getString() + " · " + model.getModelResource(animatable)
                + " · " + type.texture() + " · " + String.join(", ", playing));
        for (GeoRenderLayer<T> layer : renderLayers)
            for (GeoBone bone : bones.values()) layer.renderForBone(poses, animatable, bone, type, buffers, partial, light, 0);
    }
}
