// Stand-in for CustomNPCs' EntityNPCGolem: the golem-shaped NPC.
package noppes.npcs.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityNPCGolem extends EntityNPCInterface {
    public EntityNPCGolem(EntityType<? extends EntityNPCGolem> type, Level level) {
        super(type, level);
    }
}
