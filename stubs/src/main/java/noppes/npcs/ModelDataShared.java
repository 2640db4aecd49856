// Stand-in for CustomNPCs' ModelDataShared: the model entity id and its extra data; only what npcplus calls.
package noppes.npcs;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class ModelDataShared {
    protected ResourceLocation entity;
    public CompoundTag extra = new CompoundTag();
    public boolean simpleRender;

    public void setEntity(ResourceLocation entity) {
        this.entity = entity;
        this.extra = new CompoundTag();
    }

    public void clearEntity() {
        setEntity(null);
    }

    public ResourceLocation getEntityName() {
        return entity;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (entity != null) tag.putString("Entity", entity.toString());
        tag.put("ExtraData", extra);
        tag.putBoolean("SimpleRender", simpleRender);
        return tag;
    }

    public void load(CompoundTag tag) {
        entity = tag.contains("Entity") ? ResourceLocation.tryParse(tag.getString("Entity")) : null;
        extra = tag.getCompound("ExtraData").copy();
        simpleRender = tag.getBoolean("SimpleRender");
    }
}
