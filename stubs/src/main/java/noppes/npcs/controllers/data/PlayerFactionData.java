// Stand-in for CustomNPCs' PlayerFactionData: a player's points per faction id; a faction's entry starts at its
// default points. Only what npcplus calls.
package noppes.npcs.controllers.data;

import java.util.HashMap;

public class PlayerFactionData {
    public final HashMap<Integer, Integer> factionData = new HashMap<>();

    public void increasePoints(Faction faction, int points) {
        factionData.merge(faction.id, faction.defaultPoints + points, (old, fresh) -> old + points);
    }
}
