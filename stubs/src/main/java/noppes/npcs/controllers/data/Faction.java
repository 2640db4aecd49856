// Stand-in for CustomNPCs' Faction: a named faction with its colour and the points from which a player counts as
// neutral or friendly to it; it is aggressive to a player whose points with it are below its neutral points
// (players start at the default points). Only what npcplus calls.
package noppes.npcs.controllers.data;

import net.minecraft.world.entity.player.Player;

public class Faction {
    public int id = -1;
    public String name = "";
    public int color;
    public boolean hideFaction;
    public final int defaultPoints;
    public int neutralPoints;
    public int friendlyPoints = 1500;

    public Faction(int defaultPoints, int neutralPoints) {
        this.defaultPoints = defaultPoints;
        this.neutralPoints = neutralPoints;
    }

    public boolean isAggressiveToPlayer(Player player) {
        return PlayerData.get(player).factionData.factionData.getOrDefault(id, defaultPoints) < neutralPoints;
    }
}
