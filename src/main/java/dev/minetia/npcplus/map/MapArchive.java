/*
 * Stores explored map colors for one world and dimension as gzip tiles of 64 by 64 ints, plus a
 * JSON list of markers, in a directory named from the world UUID and a hash of the dimension.
 * Tiles live in an access-ordered cache of at most 256. All file reads and writes run in
 * submission order on one shared daemon thread. A tile added to the cache starts loading its saved
 * cells at once, and merge later fills in only the cells that are still zero. tick should run
 * regularly: it resets the read budget, publishes loaded markers and merges finished loads. flush
 * and close queue the saves, and settled completes after them.
 */
package dev.minetia.npcplus.map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Mapa por mundo/dimensión con tiles de 64 bloques y cola serializada no bloqueante. */
public final class MapArchive {
    /**
     * Tile edge in blocks; each tile holds SIZE*SIZE colors indexed by z*SIZE+x within the tile.
     */
    public static final int SIZE = 64;
    public static final int MAX_MARKERS = 128;
    /**
     * Upper bound in bytes for markers.json; larger files are rejected before parsing.
     */
    private static final int MARKER_BYTES = 64 * 1024;
    public static final int MAX_TILES = 256;
    /**
     * Header word written first in every tile file and checked on read, together with the tile
     * coordinates.
     */
    private static final int MAGIC = 0x4E504D31;
    /**
     * One thread runs every file task in order, so a save queued after a load of the same tile
     * runs after it; as a daemon it does not keep the JVM alive.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "npcplus-map-files");
        thread.setDaemon(true);
        return thread;
    });
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Tile coordinates, which are block coordinates floor-divided by SIZE.
     */
    private record Key(int x, int z) {}

    private static final class Tile {
        /**
         * Zero means no known color; merge and close treat zero cells as empty.
         */
        int[] colors = new int[SIZE * SIZE];
        /**
         * Set when colors changed after the last queued save.
         */
        boolean dirty;
        /**
         * Pending disk read; while it is non-null the tile is neither saved nor evicted.
         */
        CompletableFuture<int[]> loading;
    }

    private final Path directory;
    /**
     * Tiles found on disk or written this session; a concurrent set because the background index
     * fills it from the IO thread.
     */
    private final Set<Key> known = ConcurrentHashMap.newKeySet();
    /**
     * With access order, iteration starts at the least recently used tile, which eviction tries
     * first.
     */
    private final LinkedHashMap<Key, Tile> cache = new LinkedHashMap<>(32, 0.75f, true);
    private final List<MapMarker> markers = new ArrayList<>();
    private final CompletableFuture<List<MapMarker>> markerLoad;
    /**
     * Incremented on every changed cell, by set and by merged loads, so callers can compare it to
     * detect changes.
     */
    private long revision;
    private boolean markersLoaded;
    private boolean markersDirty;
    /**
     * Caps how many tiles reads may add to the cache per tick.
     */
    private int loadBudget = 4;
    /**
     * Volatile because IO tasks write it while other threads read it.
     */
    private volatile String error = "";

    public MapArchive(Path root, UUID world, String dimension) {
        try {
            // Hashes the dimension name with SHA-256 and keeps the first 20 hex characters, giving
            // a fixed-length directory name for any dimension string.
            String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                            .digest(dimension.getBytes(StandardCharsets.UTF_8)))
                    .substring(0, 20);
            this.directory = root.resolve(world.toString()).resolve(hash);
        } catch (Exception e) {
            // MessageDigest.getInstance declares a checked exception, which is wrapped unchecked
            // here.
            throw new IllegalStateException(e);
        }
        // Indexa en segundo plano los tiles ya guardados.
        CompletableFuture.runAsync(() -> {
            if (!Files.isDirectory(this.directory)) return;
            try (Stream<Path> files = Files.list(this.directory)) {
                // Reads at most 8192 entries; for example, "t_-3_5.bin" strips to "-3_5" and
                // splits into tile -3, 5.
                files.limit(8192).forEach(path -> {
                    String name = path.getFileName().toString();
                    if (!name.matches("t_-?\\d+_-?\\d+\\.bin")) return;
                    String[] parts = name.substring(2, name.length() - 4).split("_");
                    try {
                        // Numbers beyond int range fail to parse and the file is skipped.
                        this.known.add(new Key(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
                    } catch (NumberFormatException ignored) {
                    }
                });
            } catch (IOException e) {
                this.error = "No se pudo leer el mapa guardado";
            }
        }, IO);
        // Queued after the index on the same thread; tick or markers publish the result once it is
        // done.
        this.markerLoad = CompletableFuture.supplyAsync(this::readMarkers, IO);
    }

    public String error() { return this.error; }

    public long revision() { return this.revision; }

    /** Reinicia el cupo de lecturas y aplica las lecturas finalizadas. */
    public void tick() {
        this.loadBudget = 4;
        if (!this.markersLoaded && this.markerLoad.isDone()) {
            this.markersLoaded = true;
            // join cannot block here because isDone was checked, and markersLoaded makes the
            // append happen once.
            this.markers.addAll(this.markerLoad.join());
        }
        for (Tile tile : this.cache.values()) this.merge(tile);
    }

    private Path file(Key key) {
        return this.directory.resolve("t_" + key.x + "_" + key.z + ".bin");
    }

    private int[] read(Key key) {
        int[] data = new int[SIZE * SIZE];
        Path file = this.file(key);
        // A missing file yields an all-zero tile.
        if (!Files.isRegularFile(file)) return data;
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            // The header must carry the magic and the same x and z as the key, otherwise the tile
            // counts as unreadable.
            if (in.readInt() != MAGIC || in.readInt() != key.x || in.readInt() != key.z) {
                throw new IOException("Tile inválido");
            }
            for (int i = 0; i < data.length; i++) data[i] = in.readInt();
        } catch (IOException e) {
            // Cells read before the failure stay in the array; the rest stay zero.
            this.error = "Una región del mapa no se pudo leer";
        }
        return data;
    }

    private void merge(Tile tile) {
        if (tile.loading != null && tile.loading.isDone()) {
            int[] old = tile.loading.join();
            for (int i = 0; i < old.length; i++) {
                // Only cells still zero take the disk value, so colors set while the read was
                // pending take precedence; each filled cell bumps revision.
                if (tile.colors[i] == 0 && old[i] != 0) {
                    tile.colors[i] = old[i];
                    this.revision++;
                }
            }
            tile.loading = null;
        }
    }

    private Tile tile(Key key, boolean create) {
        Tile tile = this.cache.get(key);
        if (tile != null) {
            this.merge(tile);
            return tile;
        }
        // Without create, tiles unknown on disk are not loaded, and get reports 0.
        if (!create && !this.known.contains(key)) return null;
        // The check uses the value before the decrement: from 4, four calls pass and the fifth
        // sees 0 and returns null.
        if (!create && this.loadBudget-- <= 0) return null;
        // At capacity, saves and removes the least recently used tile whose load has finished; if
        // every tile is still loading, no tile is returned and set drops its write.
        if (this.cache.size() >= MAX_TILES) {
            var iterator = this.cache.entrySet().iterator();
            boolean evicted = false;
            while (iterator.hasNext()) {
                var eldest = iterator.next();
                this.merge(eldest.getValue());
                if (eldest.getValue().loading != null) continue;
                this.save(eldest.getKey(), eldest.getValue());
                iterator.remove();
                evicted = true;
                break;
            }
            if (!evicted) return null;
        }
        tile = new Tile();
        // The tile starts empty and is usable at once; its saved cells arrive later through merge.
        tile.loading = CompletableFuture.supplyAsync(() -> this.read(key), IO);
        this.cache.put(key, tile);
        return tile;
    }

    public int get(int x, int z) {
        Tile tile = this.tile(new Key(Math.floorDiv(x, SIZE), Math.floorDiv(z, SIZE)), false);
        // floorMod keeps negative coordinates inside the tile: x = -1 lands in tile -1, column 63.
        return tile == null ? 0 : tile.colors[Math.floorMod(z, SIZE) * SIZE + Math.floorMod(x, SIZE)];
    }

    public void set(int x, int z, int color) {
        Key key = new Key(Math.floorDiv(x, SIZE), Math.floorDiv(z, SIZE));
        Tile tile = this.tile(key, true);
        if (tile == null) return;
        int index = Math.floorMod(z, SIZE) * SIZE + Math.floorMod(x, SIZE);
        // An unchanged color is a no-op, so revision and dirty move only on a real change.
        if (tile.colors[index] == color) return;
        tile.colors[index] = color;
        this.revision++;
        tile.dirty = true;
        // Recording the key lets a later get reload the tile from disk after eviction.
        this.known.add(key);
    }

    public List<MapMarker> markers() {
        tickMarkers();
        return List.copyOf(this.markers);
    }

    private void tickMarkers() {
        if (!this.markersLoaded && this.markerLoad.isDone()) {
            this.markersLoaded = true;
            this.markers.addAll(this.markerLoad.join());
        }
    }

    public boolean put(MapMarker marker) {
        tickMarkers();
        // Edits are refused until the saved list is loaded, since the load's addAll would
        // otherwise append to edited markers.
        if (!this.markersLoaded) return false;
        int index = -1;
        // Uses the last marker with the same id: a match is replaced in place, otherwise the
        // marker is added while under 128.
        for (int i = 0; i < markers.size(); i++) if (markers.get(i).id().equals(marker.id())) index = i;
        if (index < 0 && markers.size() >= MAX_MARKERS) return false;
        if (index < 0) markers.add(marker); else markers.set(index, marker);
        this.markersDirty = true;
        // Every marker change flushes, which also queues saves for dirty tiles.
        this.flush();
        return true;
    }

    public void remove(UUID id) {
        tickMarkers();
        // Before the load finishes the list is empty, so nothing is removed.
        if (this.markers.removeIf(marker -> marker.id().equals(id))) {
            this.markersDirty = true;
            this.flush();
        }
    }

    private List<MapMarker> readMarkers() {
        Path file = this.directory.resolve("markers.json");
        if (!Files.isRegularFile(file)) return List.of();
        try {
            if (Files.size(file) > MARKER_BYTES) throw new IOException("Marcadores demasiado grandes");
            JsonArray rows = JsonParser.parseString(Files.readString(file)).getAsJsonArray();
            ArrayList<MapMarker> result = new ArrayList<>();
            for (JsonElement element : rows) {
                // Stops at MAX_MARKERS; a malformed row is skipped on its own, and a missing
                // visible field reads as true.
                if (result.size() >= MAX_MARKERS) return result;
                try {
                    JsonObject row = element.getAsJsonObject();
                    result.add(new MapMarker(UUID.fromString(row.get("id").getAsString()),
                            row.get("name").getAsString(), row.get("x").getAsInt(),
                            row.get("z").getAsInt(), row.get("color").getAsInt(),
                            !row.has("visible") || row.get("visible").getAsBoolean()));
                } catch (RuntimeException ignored) {
                }
            }
            return result;
        } catch (Exception e) {
            // Any failure, such as an oversized file or a non-array root, yields an empty list and
            // sets the error.
            this.error = "No se pudieron leer los marcadores";
            return List.of();
        }
    }

    private static void atomic(Path temp, Path destination) throws IOException {
        // Prefers an atomic rename so the destination is replaced in one step; otherwise falls
        // back to a plain replacing move.
        try { Files.move(temp, destination, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
        catch (AtomicMoveNotSupportedException ignored) { Files.move(temp, destination, StandardCopyOption.REPLACE_EXISTING); }
    }

    private void save(Key key, Tile tile) {
        // Clean tiles and tiles with a pending read are skipped; writing then would replace disk
        // cells that were never read.
        if (!tile.dirty || tile.loading != null) return;
        tile.dirty = false;
        // The copy lets colors keep changing while the IO thread writes.
        int[] copy = tile.colors.clone();
        CompletableFuture.runAsync(() -> {
            try {
                Files.createDirectories(this.directory);
                Path file = this.file(key);
                Path temp = file.resolveSibling(file.getFileName() + ".tmp");
                // Layout: gzip of magic, x, z, then 4096 ints in z-major order.
                try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(temp)))) {
                    out.writeInt(MAGIC); out.writeInt(key.x); out.writeInt(key.z);
                    for (int color : copy) out.writeInt(color);
                }
                atomic(temp, file);
            } catch (IOException e) {
                this.error = "No se pudo guardar una región del mapa";
            }
        }, IO);
    }

    public void flush() {
        // Merging first clears a finished load, so save will accept the tile.
        for (var entry : this.cache.entrySet()) {
            this.merge(entry.getValue());
            this.save(entry.getKey(), entry.getValue());
        }
        if (this.markersDirty) {
            this.markersDirty = false;
            List<MapMarker> copy = List.copyOf(this.markers);
            CompletableFuture.runAsync(() -> {
                try {
                    Files.createDirectories(this.directory);
                    Path file = this.directory.resolve("markers.json");
                    Path temp = this.directory.resolve("markers.json.tmp");
                    Files.writeString(temp, GSON.toJson(copy));
                    atomic(temp, file);
                } catch (IOException e) {
                    this.error = "No se pudieron guardar los marcadores";
                }
            }, IO);
        }
    }

    public void close() {
        this.flush();
        // Dirty tiles still loading were skipped by flush, so here their colors are combined with
        // the disk data on the IO thread before writing.
        for (var entry : this.cache.entrySet()) {
            Key key = entry.getKey();
            Tile tile = entry.getValue();
            if (tile.dirty && tile.loading != null) {
                int[] observed = tile.colors.clone();
                CompletableFuture<int[]> load = tile.loading;
                CompletableFuture.runAsync(() -> {
                    // The read was queued earlier on the same single thread, so it has already
                    // finished when this task runs.
                    int[] old = load.join();
                    // Same rule as merge: nonzero cells from memory win over disk values.
                    for (int i = 0; i < old.length; i++) if (observed[i] == 0) observed[i] = old[i];
                    try {
                        Files.createDirectories(this.directory); Path file = this.file(key);
                        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
                        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(temp)))) {
                            out.writeInt(MAGIC); out.writeInt(key.x); out.writeInt(key.z);
                            for (int color : observed) out.writeInt(color);
                        }
                        atomic(temp, file);
                    } catch (IOException e) { this.error = "No se pudo guardar el mapa"; }
                }, IO);
            }
        }
    }

    /** Barrera que se completa tras las tareas de archivo ya encoladas. */
    public static CompletableFuture<Void> settled() {
        // Completes only after every file task queued before it, because the single thread runs
        // tasks in order.
        return CompletableFuture.runAsync(() -> {}, IO);
    }
}
