// Stand-in for CustomNPCs' ServerCloneController: where the server's NPC clones are kept; only what npcplus
// calls.
package noppes.npcs.controllers;

import java.io.File;

import noppes.npcs.CustomNpcs;

public class ServerCloneController {
    public static ServerCloneController Instance;

    public long lastLoaded = System.currentTimeMillis();

    public File getDir() {
        return CustomNpcs.getLevelSaveDirectory("clones");
    }
}
