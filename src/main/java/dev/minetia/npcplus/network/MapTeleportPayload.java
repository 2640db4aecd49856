/*
 * Map marker target made of a dimension and x, z block coordinates. The codec writes the dimension
 * string followed by two ints. The compact constructor normalises the dimension and rejects any
 * coordinates beyond the bound, both when a payload is built and when one is decoded.
 */
package dev.minetia.npcplus.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MapTeleportPayload(String dimension, int x, int z) implements CustomPacketPayload {
    public static final Type<MapTeleportPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("npcplus", "map_teleport"));
    public static final StreamCodec<FriendlyByteBuf, MapTeleportPayload> CODEC = StreamCodec.of(
            (buf, payload) -> { buf.writeUtf(payload.dimension, 128); buf.writeInt(payload.x); buf.writeInt(payload.z); },
            buf -> new MapTeleportPayload(buf.readUtf(128), buf.readInt(), buf.readInt()));
    public MapTeleportPayload {
        // Parsing throws on malformed ids and turns a bare path like "the_nether" into
        // "minecraft:the_nether".
        dimension = ResourceLocation.parse(dimension).toString();
        // Casting to long first means Integer.MIN_VALUE gives a positive absolute value and is
        // rejected. A coordinate of 29,999,984 passes and 29,999,985 fails.
        if (Math.abs((long) x) > 29_999_984 || Math.abs((long) z) > 29_999_984)
            throw new IllegalArgumentException("Marcador fuera del mundo");
    }
    @Override public Type<MapTeleportPayload> type() { return TYPE; }
}
