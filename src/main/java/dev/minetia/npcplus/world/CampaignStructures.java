/*
 * Loads campaign structure templates from the world's campaign folder, copying bundled defaults
 * there on first use. It recolours their wood for the chosen house style and caches each result
 * against the file's modification time. The main house is checked against a SHA-256 hash from
 * layout.json. Only an unmodified copy is swapped for the style's variant, gets a home offset, or
 * gets the profile's foundation depth. All caches belong to one server at a time: get clears them
 * when the server changes, and clear resets them directly.
 */
package dev.minetia.npcplus.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.minetia.npcplus.story.CampaignFiles;
import dev.minetia.npcplus.story.CampaignSavedData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class CampaignStructures {
    /**
     * The server the caches were filled for; compared by identity in get.
     */
    private static MinecraftServer owner;
    /**
     * Templates keyed by name, building and wood, each stored with the file time it was read at.
     */
    private static final Map<String, Cached> CACHE = new HashMap<>();
    /**
     * These four fields hold the last hash check of the house file: the path, time and size it was
     * made for, and whether it matched. -1 means no check has been made.
     */
    private static Path profileFile;
    private static long profileModified = -1;
    private static long profileSize = -1;
    private static boolean profileMatches;

    public static HouseStyle style(MinecraftServer server) {
        CampaignSavedData.get(server).state();
        VillageSavedData saved = VillageSavedData.get(server);
        // Until a style has been selected, ORIGINAL is used.
        return saved.styleSelected ? saved.houseStyle : HouseStyle.ORIGINAL;
    }

    public static boolean alternate(MinecraftServer server) throws Exception {
        // True exactly when get would swap the house for a variant file: the house is unmodified
        // and the building is not tree.
        return !style(server).building().equals("tree") && isBundledHouse(server);
    }

    public static double[] homeOffset(MinecraftServer server) throws Exception {
        // null means no offset applies, because the house is not being replaced.
        if (!alternate(server)) return null;
        JsonObject catalog = JsonParser.parseString(
                CampaignFiles.resource("house_variants.json")).getAsJsonObject();
        // The variant's moro_offset is read as three numbers under its building name; a missing
        // entry makes this throw.
        JsonArray offset = catalog.getAsJsonObject(style(server).building()).getAsJsonArray("moro_offset");
        return new double[]{offset.get(0).getAsDouble(), offset.get(1).getAsDouble(),
                offset.get(2).getAsDouble()};
    }
    /**
     * The modification time lets get notice an edited file and read it again.
     */
    private record Cached(long modified, StructureTemplate template) {}

    private CampaignStructures() {
    }

    public static Path directory(MinecraftServer server) {
        return CampaignFiles.directory(server).resolve("structures");
    }

    /**
     * Lets get raise hash-check failures as IOException, wrapping other errors such as JSON or
     * digest problems.
     */
    private static boolean bundledForPlacement(MinecraftServer server) throws IOException {
        try {
            return isBundledHouse(server);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("No se pudo comprobar la casa original", e);
        }
    }

    public static Optional<StructureTemplate> get(MinecraftServer server, String name) throws IOException {
        // Lowercase letters, digits and underscores only, up to 64 characters, so the name cannot
        // leave the structures folder.
        if (!name.matches("[a-z0-9_]{1,64}"))
            throw new IllegalArgumentException("Nombre de estructura inválido");
        // A different server instance drops every cached template and hash result.
        if (owner != server) {
            clear();
            owner = server;
        }
        Path path = directory(server).resolve(name + ".nbt");
        // A file missing from the folder is first copied from the bundled resource. If none is
        // bundled, the result is empty rather than an error.
        if (!Files.isRegularFile(path)) {
            try (InputStream source = CampaignStructures.class.getResourceAsStream(
                    "/assets/npcplus/campaign/structures/" + name + ".nbt")) {
                if (source == null) return Optional.empty();
                Files.createDirectories(path.getParent());
                Files.copy(source, path);
            }
        }
        // Other structures and modified houses keep ORIGINAL for both the cache key and the
        // recolouring.
        HouseStyle style = HouseStyle.ORIGINAL;
        if ("moro_house_stage_1".equals(name) && bundledForPlacement(server)) {
            // La casa incluida sin modificar se sustituye por la variante del estilo elegido.
            style = style(server);
            if (!style.building().equals("tree")) {
                path = directory(server).resolve("moro_" + style.building() + ".nbt");
                // The variant is copied from resources like the main file, but a missing variant
                // is an error.
                if (!Files.isRegularFile(path)) {
                    try (InputStream source = CampaignStructures.class.getResourceAsStream(
                            "/assets/npcplus/campaign/structures/" + path.getFileName())) {
                        if (source == null)
                            throw new IOException("Falta la variante de la casa: " + style.building());
                        Files.copy(source, path);
                    }
                }
            }
        }
        // Building and wood are in the key, so a template cached under one style is never returned
        // for another.
        String key = name + "/" + style.building() + "/" + style.wood();
        // Files over 16 MiB are refused, and the NBT reader is capped at the same size.
        if (Files.size(path) > 16L * 1024 * 1024)
            throw new IOException("Estructura demasiado grande");
        long modified = Files.getLastModifiedTime(path).toMillis();
        Cached cached = CACHE.get(key);
        // A hit needs the same modification time; an edited file is read and checked again.
        if (cached != null && cached.modified == modified) return Optional.of(cached.template);
        // Recolouring comes before validation, so the check covers the block ids that will
        // actually be placed.
        CompoundTag tag = BiomePalette.apply(NbtIo.readCompressed(
                path, NbtAccounter.create(16L * 1024 * 1024)), style);
        Set<String> missingBlocks = new TreeSet<>();
        checkPalette(tag.getList("palette", Tag.TAG_COMPOUND), missingBlocks);
        ListTag variants = tag.getList("palettes", Tag.TAG_LIST);
        for (int i = 0; i < variants.size(); i++)
            checkPalette(variants.getList(i), missingBlocks);
        // The TreeSet sorts the missing ids, and at most twelve are named in the message.
        if (!missingBlocks.isEmpty()) throw new IOException("Faltan bloques de la casa: "
                + String.join(", ", missingBlocks.stream().limit(12).toList())
                + ". Instala los mismos mods de construcción antes de colocarla.");
        StructureTemplate template = server.overworld().getStructureManager().readStructure(tag);
        Vec3i size = template.getSize();
        // Each side must be 1 to 48 blocks. Only a template that passes every check is cached, so
        // a failure is retried on the next call.
        if (size.getX() < 1 || size.getX() > 48 || size.getY() < 1 || size.getY() > 48
                || size.getZ() < 1 || size.getZ() > 48)
            throw new IOException("Usa una estructura de 1 a 48 bloques en cada dimensión");
        CACHE.put(key, new Cached(modified, template));
        return Optional.of(template);
    }

    /**
     * Collects names that do not parse as ids or are not registered blocks.
     */
    private static void checkPalette(ListTag palette, Set<String> missingBlocks) {
        for (int i = 0; i < palette.size(); i++) {
            String id = palette.getCompound(i).getString("Name");
            ResourceLocation loc = ResourceLocation.tryParse(id);
            if (loc == null || !BuiltInRegistries.BLOCK.containsKey(loc))
                missingBlocks.add(id);
        }
    }

    /** Rechaza cualquier archivo de casa modificado o sustituido localmente. */
    public static boolean isBundledHouse(MinecraftServer server) throws Exception {
        Path path = directory(server).resolve("moro_house_stage_1.nbt");
        if (!Files.isRegularFile(path) || Files.size(path) > 16L * 1024 * 1024) return false;
        long modified = Files.getLastModifiedTime(path).toMillis();
        long size = Files.size(path);
        // Reuses the last answer while path, time and size are unchanged, so the file is hashed
        // again only after it changes.
        if (path.equals(profileFile) && modified == profileModified && size == profileSize)
            return profileMatches;
        JsonObject profile = JsonParser.parseString(
                CampaignFiles.resource("layout.json")).getAsJsonObject();
        // Without an expected hash nothing counts as bundled, and this answer is not remembered.
        if (!profile.has("moro_house_sha256")) return false;
        String actual = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest(Files.readAllBytes(path)));
        // The hex digest is compared with the expected value, and the answer is stored with the
        // file's time and size for the check above.
        profileMatches = actual.equals(profile.get("moro_house_sha256").getAsString());
        profileFile = path;
        profileModified = modified;
        profileSize = size;
        return profileMatches;
    }

    public static int foundationDepth(MinecraftServer server, String name) throws Exception {
        if (!"moro_house_stage_1".equals(name)) return 0;
        // Solo la casa incluida sin modificar y sin variante usa la profundidad de base del perfil.
        if (!isBundledHouse(server)) return 0;
        if (alternate(server)) return 0;
        JsonObject layout = JsonParser.parseString(
                CampaignFiles.resource("layout.json")).getAsJsonObject();
        // moro_house_ground_y must be 0 to 47, inside the 48-block height limit that get enforces.
        int depth = layout.get("moro_house_ground_y").getAsInt();
        if (depth < 0 || depth > 47)
            throw new IllegalArgumentException("La profundidad de la base está fuera de rango");
        return depth;
    }

    public static void clear() {
        // Dropping the owner makes the next get start fresh for whichever server calls it.
        owner = null;
        CACHE.clear();
        profileFile = null;
        profileModified = profileSize = -1;
        profileMatches = false;
    }
}
