// Stand-in for GeckoLib's GeoModel: where an animatable's geometry, texture and animations are, and its bones and
// clips, read from the geometry and animation JSON files.
package software.bernie.geckolib.model;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new HashMap<>();
    private final Map<String, Double> clips = new HashMap<>();
    private ResourceLocation bakedModel;
    private ResourceLocation bakedAnimations;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> state) {
    }

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(bones.get(name));
    }

    // The bones of the geometry file, read once; a missing file is an error, as in GeckoLib.
    public Map<String, GeoBone> getBakedModel(ResourceLocation location) {
        // Reads bones from the JSON file itself, again whenever the location changes; GeckoLib
        // returns a baked model from the cache it fills on resource reload.
        if (!location.equals(bakedModel)) {
            bones.clear();
            for (JsonElement geometry : read(location).getAsJsonArray("minecraft:geometry"))
                for (JsonElement bone : geometry.getAsJsonObject().getAsJsonArray("bones")) {
                    String name = bone.getAsJsonObject().get("name").getAsString();
                    bones.put(name, new GeoBone(name));
                }
            bakedModel = location;
        }
        return bones;
    }

    // A clip's length in seconds, or null when the animation file has no clip of that name.
    public Double getAnimation(T animatable, String name) {
        ResourceLocation location = getAnimationResource(animatable);
        // GeckoLib returns the cached animation; here only its length, with no animation_length
        // read as 0 where GeckoLib works it out from the keyframes.
        if (!location.equals(bakedAnimations)) {
            clips.clear();
            read(location).getAsJsonObject("animations").entrySet().forEach(e -> clips.put(e.getKey(),
                    e.getValue().getAsJsonObject().has("animation_length") ? e.getValue().getAsJsonObject().get("animation_length").getAsDouble() : 0));
            bakedAnimations = location;
        }
        return clips.get(name);
    }

    private static JsonObject read(ResourceLocation location) {
        Resource resource = Minecraft.getInstance().getResourceManager().getResource(location)
                .orElseThrow(() -> new IllegalArgumentException("Unable to find file: " + location));
        try (Reader in = resource.openAsReader()) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
