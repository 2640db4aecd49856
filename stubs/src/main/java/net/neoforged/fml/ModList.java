// Stand-in for NeoForge's ModList: the host's mods, plus those the system property npcplus.mods names.
package net.neoforged.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final Set<String> INSTALLED = Set.of("minecraft", "neoforge", "npcplus", "customnpcs", "geckolib");

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        if (INSTALLED.contains(modId)) return true;
        for (String named : System.getProperty("npcplus.mods", "").split(",")) {
            if (named.strip().equals(modId)) return true;
        }
        return false;
    }
}
