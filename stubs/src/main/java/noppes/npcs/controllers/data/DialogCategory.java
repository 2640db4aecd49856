// Stand-in for CustomNPCs' DialogCategory: a titled group of dialogs; only what npcplus calls.
package noppes.npcs.controllers.data;

import java.util.HashMap;

public class DialogCategory {
    public int id = -1;
    public String title = "";
    public final HashMap<Integer, Dialog> dialogs = new HashMap<>();
}
