// Stand-in for CustomNPCs' FactionController: the server's factions by id, the three a new world starts with;
// only what npcplus calls.
package noppes.npcs.controllers;

import java.util.HashMap;

import noppes.npcs.controllers.data.Faction;

public class FactionController {
    public static FactionController instance;

    private final HashMap<Integer, Faction> factions = new HashMap<>();

    public FactionController() {
        add(0, "Friendly", 0x00DD00, 2000);
        add(1, "Neutral", 0xF2DD00, 1000);
        add(2, "Aggressive", 0xDD0000, 0);
    }

    private void add(int id, String name, int color, int defaultPoints) {
        Faction faction = new Faction(defaultPoints, 500);
        faction.id = id;
        faction.name = name;
        faction.color = color;
        factions.put(id, faction);
    }

    public Faction getFaction(int id) {
        return factions.get(id);
    }
}
