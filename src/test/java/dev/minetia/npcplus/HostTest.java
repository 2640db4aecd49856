package dev.minetia.npcplus;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import host.Host;
import host.Log;
import net.minecraft.world.entity.Entity;
import noppes.npcs.entity.EntityCustomNpc;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in host as the README's run command does, on a fresh world, and feeds it console lines.
 */
public abstract class HostTest {
    static {
        // New worlds share one seed, so the village site and its terrain are the same in every run.
        System.setProperty("host.seed", "1");
    }

    @TempDir
    protected Path world;

    @BeforeEach
    void startHost() throws Exception {
        Host.start(world);
        Log.clear();
    }

    @AfterEach
    void stopHost() {
        Host.stop();
    }

    protected static void run(String... lines) {
        for (String line : lines) Host.line(line);
    }

    protected static List<String> output() {
        return Log.lines();
    }

    protected static long count(String line) {
        return output().stream().filter(line::equals).count();
    }

    /** Summons a CustomNPCs NPC with the console's /summon and returns it. */
    protected static EntityCustomNpc summonNpc(String position) {
        run("/summon customnpcs:customnpc " + position);
        List<String> lines = output();
        String last = lines.get(lines.size() - 1);
        Entity npc = Host.server().overworld().getEntity(UUID.fromString(last.substring(last.lastIndexOf(' ') + 1)));
        return (EntityCustomNpc) npc;
    }
}
