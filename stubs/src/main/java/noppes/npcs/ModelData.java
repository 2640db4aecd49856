// Stand-in for CustomNPCs' ModelData: creates and caches the model entity; only what npcplus calls.
package noppes.npcs;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import noppes.npcs.entity.EntityNPCInterface;

public class ModelData extends ModelDataShared {
    private LivingEntity entity;
    private ResourceLocation entityFor;

    public LivingEntity getEntity(EntityNPCInterface npc) {
        ResourceLocation id = getEntityName();
        if (id == null) return null;
        if (entity == null || !id.equals(entityFor)) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
            entity = type != null && type.create(npc.level()) instanceof LivingEntity living ? living : null;
            entityFor = id;
        }
        return entity;
    }
}
