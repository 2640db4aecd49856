// Stand-in for CustomNPCs' PlayerData: a player's CustomNPCs data, kept while the server runs and saved as
// JSON; only what npcplus calls.
package noppes.npcs.controllers.data;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import host.Log;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.CustomNpcs;
import noppes.npcs.util.NBTJsonUtil;

public class PlayerData {
    private static final HashMap<UUID, PlayerData> LOADED = new HashMap<>();

    public PlayerQuestData questData = new PlayerQuestData();
    public PlayerFactionData factionData = new PlayerFactionData();
    public int dialogId = -1;
    public boolean updateClient;

    public static synchronized PlayerData get(Player player) {
        return LOADED.computeIfAbsent(player.getUUID(), id -> {
            PlayerData data = new PlayerData();
            File file = file(id);
            try {
                // Only quest data is loaded here and saved below, so faction points are lost on
                // restart, unlike CustomNPCs, which saves them with the player.
                if (file != null && file.exists()) data.questData.load(NBTJsonUtil.LoadFile(file));
            } catch (Exception e) {
                Log.error("Could not load CustomNPCs player data " + file, e);
            }
            return data;
        });
    }

    public static synchronized void save(UUID id, boolean unload) {
        PlayerData data = unload ? LOADED.remove(id) : LOADED.get(id);
        File file = file(id);
        try {
            if (data != null && file != null) NBTJsonUtil.SaveFile(file, data.questData.save());
        } catch (Exception e) {
            Log.error("Could not save CustomNPCs player data " + file, e);
        }
    }

    public static synchronized void saveAll() {
        for (UUID id : List.copyOf(LOADED.keySet())) save(id, false);
    }

    public static synchronized void clear() {
        LOADED.clear();
    }

    private static File file(UUID id) {
        return CustomNpcs.Server == null ? null : new File(CustomNpcs.getLevelSaveDirectory("playerdata"), id + ".json");
    }
}
