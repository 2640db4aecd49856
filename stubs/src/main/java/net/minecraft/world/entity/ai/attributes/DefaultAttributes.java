// Stand-in for Minecraft's DefaultAttributes: the entity types that have attributes, i.e. the living ones (the
// vanilla ones here, and those mods add); only what npcplus calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.EntityType;

public class DefaultAttributes {
    private static final Set<EntityType<?>> SUPPLIERS = new HashSet<>(List.of(EntityType.ZOMBIE, EntityType.PLAYER,
            EntityType.WOLF, EntityType.PILLAGER, EntityType.VINDICATOR));

    public static boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.contains(type);
    }

    // The host's part: a mod's living entity type (EntityAttributeCreationEvent).
    public static void put(EntityType<?> type) {
        SUPPLIERS.add(type);
    }
}
