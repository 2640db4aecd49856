package dev.minetia.npcplus.story;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The campaign's files: the bundled copies under /assets/npcplus/campaign, the world's campaign folder and
 * the requirement rules loaded from rules.json.
 */
public final class CampaignFiles {
    private static final String RULES = "rules.json";
    /**
     * The rules belong to one server. A different server loads them again, and a failed reload keeps the
     * previous ones.
     */
    private static MinecraftServer owner;
    private static CampaignRules rules;
    private static String error;

    private CampaignFiles() {
    }

    /**
     * The text of a bundled file. It reads the class path only, so it also works on the client.
     */
    public static String resource(String name) throws IOException {
        try (InputStream in = CampaignFiles.class.getResourceAsStream("/assets/npcplus/campaign/" + name)) {
            if (in == null) throw new IOException("Falta " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The world's campaign folder, customnpcs/plus_campaign. Callers create it when they write.
     */
    public static Path directory(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("customnpcs").resolve("plus_campaign");
    }

    /**
     * Loads rules.json, the world folder's copy when present, else the bundled one.
     */
    public static synchronized boolean reload(MinecraftServer server) {
        if (owner != server) {
            owner = server;
            rules = null;
        }
        try {
            Path local = directory(server).resolve(RULES);
            String text = Files.exists(local) ? Files.readString(local) : resource(RULES);
            rules = CampaignRules.parse(JsonParser.parseString(text).getAsJsonObject());
            error = null;
            return true;
        } catch (Exception ex) {
            error = RULES + ": " + (ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage());
            return false;
        }
    }

    public static String error() {
        return error;
    }

    /**
     * The rules in force, or null when none could be loaded. They load on first use, since a restarted world
     * does not call reload.
     */
    public static synchronized CampaignRules rules(MinecraftServer server) {
        if (owner != server) reload(server);
        return rules;
    }
}
