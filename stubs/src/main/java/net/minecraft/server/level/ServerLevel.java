// Stand-in for Minecraft's ServerLevel: entities kept in memory and ticked with NeoForge's tick events, only
// what npcplus calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public Entity getEntity(int id) {
        for (Entity e : entities.values()) if (e.getId() == id) return e;
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entities.containsKey(entity.getUUID())) return false;
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        if (entity instanceof ServerPlayer player) players.add(player);
        return true;
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getUUID()) == null) return;
        players.remove(entity);
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
    }
}
