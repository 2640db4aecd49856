// Stand-in for Minecraft's integrated MinecraftServer: levels, players, commands and the tick loop, only what
// npcplus calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import host.Log;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements CommandSource, java.util.concurrent.Executor {
    private final Path worldPath;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final net.minecraft.world.item.crafting.RecipeManager recipes = new net.minecraft.world.item.crafting.RecipeManager();
    private Commands commands;
    private int tickCount;
    private net.minecraft.world.level.storage.WorldData worldData;

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
    }

    public void start() {
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        // Only the overworld is created here, while the real server also creates a level for each
        // of its other dimensions, such as the nether and the end.
        overworld().setInitialSpawn();
        for (ServerLevel level : levels.values()) level.load();
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return recipes;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void placeNewPlayer(ServerPlayer player, Vec3 at) {
        player.setPos(at.x, at.y, at.z);
        playerList.getPlayers().add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ServerLevel level : levels.values()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void saveAll() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
            level.save();
        }
        getWorldData().save();
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        // Players leave only the player list here and stay entities of their level, whereas the
        // real server disconnects each one, which also removes it from its level.
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            playerList.getPlayers().remove(player);
        }
        saveAll();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    public CommandSourceStack createCommandSourceStack() {
        // The console source sits at the origin here, while the real server places it at the
        // overworld's shared spawn position.
        return new CommandSourceStack(this, Vec3.ZERO, overworld(), 4, "Server", this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        Log.message("console", message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    public net.minecraft.world.level.storage.WorldData getWorldData() {
        if (worldData == null) worldData = net.minecraft.world.level.storage.WorldData.load(worldPath.resolve("level.dat"));
        return worldData;
    }
}
