// Stand-in for Minecraft's PlayerList: online players and operator levels, only what npcplus calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getScoreboardName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public int opLevel(UUID id) {
        return ops.getOrDefault(id, 0);
    }

    public void op(UUID id, int level) {
        if (level <= 0) ops.remove(id);
        else ops.put(id, level);
    }

    public void broadcastSystemMessage(Component message, boolean actionBar) {
        server.sendSystemMessage(message);
        for (ServerPlayer p : List.copyOf(players)) {
            if (actionBar) p.displayClientMessage(message, true);
            else p.sendSystemMessage(message);
        }
    }
}
