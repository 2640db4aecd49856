/*
 * The compact constructor normalizes every field: a null id gets a random one, and the name loses
 * control characters and §, is stripped, defaults to "Marcador" and is cut to 48 characters.
 * Coordinates are clamped to ±29,999,984 and color is masked to 24-bit RGB; the five-argument form
 * makes a visible marker.
 */
package dev.minetia.npcplus.map;

import java.util.UUID;

/** Marcador mínimo compartido por el protocolo y el archivo local del mundo. */
public record MapMarker(UUID id, String name, int x, int z, int color, boolean visible) {
    public MapMarker(UUID id, String name, int x, int z, int color) {
        this(id, name, x, z, color, true);
    }

    public MapMarker {
        if (id == null) id = UUID.randomUUID();
        name = name == null ? "Marcador" : name.replaceAll("[\\p{Cntrl}§]", "").strip();
        if (name.isEmpty()) name = "Marcador";
        if (name.length() > 48) name = name.substring(0, 48);
        x = Math.max(-29_999_984, Math.min(29_999_984, x));
        z = Math.max(-29_999_984, Math.min(29_999_984, z));
        color &= 0xFFFFFF;
    }
}
