// Stand-in for CustomNPCs' Faction: a faction is aggressive to a player whose points with it are below its
// neutral points (players start at the default points); only what npcplus calls.
package noppes.npcs.controllers.data;

import net.minecraft.world.entity.player.Player;

public class Faction {
    private final int defaultPoints;
    private final int neutralPoints;

    public Faction(int defaultPoints, int neutralPoints) {
        this.defaultPoints = defaultPoints;
        this.neutralPoints = neutralPoints;
    }

    public boolean isAggressiveToPlayer(Player player) {
        return defaultPoints < neutralPoints;
    }
}
