// Stand-in for Minecraft's EntityModelSet: the layer definitions of the vanilla models npcplus bakes; only what
// npcplus calls.
package net.minecraft.client.model.geom;

import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = Map.of(
            ModelLayers.PLAYER, LayerDefinition.create(PlayerModel.createMesh(false), 64, 64),
            ModelLayers.PLAYER_SLIM, LayerDefinition.create(PlayerModel.createMesh(true), 64, 64));

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        LayerDefinition definition = roots.get(layer);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + layer);
        return definition.bakeRoot();
    }
}
