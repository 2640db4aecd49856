// Stand-in for Minecraft's BuiltInRegistries: the registries npcplus reads, filled at bootstrap.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);

    static {
        EntityType.bootstrap();
    }

    private BuiltInRegistries() {
    }

    public static Registry<?> byKey(net.minecraft.resources.ResourceKey<?> key) {
        if (key.equals(Registries.ITEM)) return ITEM;
        if (key.equals(Registries.ENTITY_TYPE)) return ENTITY_TYPE;
        return null;
    }
}
