// Stand-in for CustomNPCs' EntityCustomNpc: an NPC with model data; only what npcplus calls.
package noppes.npcs.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import noppes.npcs.ModelData;

public class EntityCustomNpc extends EntityNPCInterface {
    public ModelData modelData = new ModelData();

    public EntityCustomNpc(EntityType<? extends EntityCustomNpc> type, Level level) {
        super(type, level);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("NpcModelData", modelData.save());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        modelData.load(tag.getCompound("NpcModelData"));
    }
}
