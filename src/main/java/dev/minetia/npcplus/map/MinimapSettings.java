/*
 * Holds the minimap preferences as public mutable fields, read once by the constructor from a JSON
 * file and written back by save(), which also sets or clears the text returned by error(). Each
 * key in the file is optional, and the two index fields are clamped to their tables so that
 * scale() and box() can index SIZES and SCALES directly. A read that fails partway keeps the
 * fields already read and leaves the rest at their defaults. box() turns the size choice and the
 * corner into a square for a given GUI size.
 */
package dev.minetia.npcplus.map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

/** Minimap and marker settings, read from and written to a JSON file; a bad file leaves the defaults. */
public final class MinimapSettings {
    /**
     * Saved by name() and read back with valueOf, so a name missing from this enum makes the load
     * fail and sets the error text.
     */
    public enum Corner {
        TOP_RIGHT("Arriba a la derecha"),
        BOTTOM_RIGHT("Abajo a la derecha"),
        BOTTOM_LEFT("Abajo a la izquierda"),
        TOP_LEFT("Arriba a la izquierda");

        public final String label;

        Corner(String label) {
            this.label = label;
        }
    }

    /** The square's top-left corner and side, in GUI pixels. */
    public record Box(int x, int y, int size) {
    }

    /**
     * Square sides in GUI pixels, indexed by sizeIndex, before box() shrinks them to fit the
     * screen.
     */
    private static final int[] SIZES = {64, 88, 112, 144};
    /** GUI pixels per block for Cercano, Normal and Amplio. */
    private static final double[] SCALES = {2, 1, 0.5};
    /** Room for the 3 px frame plus a 2 px gap. */
    private static final int MARGIN = 5;

    private final Path file;
    /**
     * Empty means no problem to report; a missing file leaves it empty.
     */
    private String error = "";
    public boolean enabled = true;
    public boolean worldMarkers = true;
    public boolean mapMarkers = true;
    public Corner corner = Corner.TOP_RIGHT;
    /**
     * Index 1 here means 88 px, and for zoomIndex 1 GUI pixel per block.
     */
    public int sizeIndex = 1;
    public int zoomIndex = 1;

    public MinimapSettings(Path file) {
        this.file = file;
        // A missing file is not an error: the defaults stay.
        if (!Files.isRegularFile(file)) return;
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            if (json.has("enabled")) enabled = json.get("enabled").getAsBoolean();
            if (json.has("worldMarkers")) worldMarkers = json.get("worldMarkers").getAsBoolean();
            if (json.has("mapMarkers")) mapMarkers = json.get("mapMarkers").getAsBoolean();
            // valueOf throws on an unknown name, which the catch below turns into the error text.
            if (json.has("corner")) corner = Corner.valueOf(json.get("corner").getAsString());
            // Out-of-range values are pulled to the nearest end rather than rejected; for example
            // 9 becomes 3 and -2 becomes 0.
            if (json.has("sizeIndex")) sizeIndex = Math.clamp(json.get("sizeIndex").getAsInt(), 0, SIZES.length - 1);
            if (json.has("zoomIndex")) zoomIndex = Math.clamp(json.get("zoomIndex").getAsInt(), 0, SCALES.length - 1);
        } catch (Exception e) {
            error = "No se pudo leer la configuración del mapa";
        }
    }

    public void save() {
        JsonObject json = new JsonObject();
        json.addProperty("enabled", enabled);
        json.addProperty("worldMarkers", worldMarkers);
        json.addProperty("mapMarkers", mapMarkers);
        json.addProperty("corner", corner.name());
        json.addProperty("sizeIndex", sizeIndex);
        json.addProperty("zoomIndex", zoomIndex);
        try {
            // The folder may not exist before the first save.
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json));
            // A successful save also clears an earlier read or write error.
            error = "";
        } catch (Exception e) {
            error = "No se pudo guardar la configuración del mapa";
        }
    }

    public String error() {
        return error;
    }

    public double scale() {
        return SCALES[zoomIndex];
    }

    /** The square in its corner, shrunk to fit small screens. */
    public Box box(int width, int height) {
        // Example: on a 100 by 60 screen with sizeIndex 1, the side is min(88, 60 - 10) = 50; a
        // screen under 10 px tall gives 0.
        int size = Math.max(0, Math.min(SIZES[sizeIndex], Math.min(width, height) - 2 * MARGIN));
        boolean right = corner == Corner.TOP_RIGHT || corner == Corner.BOTTOM_RIGHT;
        boolean bottom = corner == Corner.BOTTOM_RIGHT || corner == Corner.BOTTOM_LEFT;
        // Example: TOP_RIGHT, width 320 and size 88 give x = 320 - 5 - 88 = 227 and y = 5.
        return new Box(right ? width - MARGIN - size : MARGIN, bottom ? height - MARGIN - size : MARGIN, size);
    }
}
