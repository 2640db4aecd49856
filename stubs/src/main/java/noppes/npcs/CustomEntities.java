// Stand-in for CustomNPCs' CustomEntities: its entity types, which the host registers as the mod would.
package noppes.npcs;

import net.minecraft.world.entity.EntityType;
import noppes.npcs.entity.EntityCustomNpc;

public final class CustomEntities {
    public static final EntityType<EntityCustomNpc> entityCustomNpc = new EntityType<>(EntityCustomNpc::new);
    public static final EntityType<noppes.npcs.entity.EntityNPCGolem> entityNPCGolem = new EntityType<>(noppes.npcs.entity.EntityNPCGolem::new);

    private CustomEntities() {
    }
}
