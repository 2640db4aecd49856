// Stand-in for Minecraft's MapDecorations: the markers a map item carries, by name.
package net.minecraft.world.level.saveddata.maps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public record MapDecorations(Map<String, Entry> decorations) {
    public static final MapDecorations EMPTY = new MapDecorations(Map.of());

    public record Entry(Holder<MapDecorationType> type, double x, double z, float rotation) {
    }

    public MapDecorations withDecoration(String id, Entry entry) {
        Map<String, Entry> all = new LinkedHashMap<>(decorations);
        all.put(id, entry);
        return new MapDecorations(Map.copyOf(all));
    }
}
