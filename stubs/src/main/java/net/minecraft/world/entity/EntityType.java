// Stand-in for Minecraft's EntityType: a factory registered under its id, only what npcplus calls.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, MobCategory.MONSTER);
    public static final EntityType<Player> PLAYER = register("player", null);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new);
    /**
     * Falls into MISC here by the two-argument register; the game puts wolves in CREATURE.
     */
    public static final EntityType<net.minecraft.world.entity.animal.Wolf> WOLF = register("wolf", net.minecraft.world.entity.animal.Wolf::new);
    public static final EntityType<net.minecraft.world.entity.monster.Pillager> PILLAGER = register("pillager", net.minecraft.world.entity.monster.Pillager::new, MobCategory.MONSTER);
    public static final EntityType<net.minecraft.world.entity.npc.Villager> VILLAGER = register("villager", net.minecraft.world.entity.npc.Villager::new);
    public static final EntityType<net.minecraft.world.entity.monster.Vindicator> VINDICATOR = register("vindicator", net.minecraft.world.entity.monster.Vindicator::new, MobCategory.MONSTER);

    private final EntityFactory<T> factory;
    private final MobCategory category;

    public EntityType(EntityFactory<T> factory) {
        this(factory, MobCategory.MISC);
    }

    public EntityType(EntityFactory<T> factory, MobCategory category) {
        this.factory = factory;
        this.category = category;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, MobCategory category) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), new EntityType<>(factory, category));
    }

    public net.minecraft.network.chat.Component getDescription() {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return net.minecraft.network.chat.Component.translatable("entity." + key.getNamespace() + "." + key.getPath());
    }

    public MobCategory getCategory() {
        return category;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), new EntityType<>(factory));
    }

    public static void bootstrap() {
    }

    /** Creates the entity the tag's "id" names and loads the tag into it. */
    public static Optional<Entity> create(CompoundTag tag, Level level) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.tryParse(tag.getString("id")));
        Entity entity = type == null ? null : type.create(level);
        if (entity != null) entity.load(tag);
        return Optional.ofNullable(entity);
    }

    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return key == null ? "unregistered entity type" : key.toString();
    }
}
