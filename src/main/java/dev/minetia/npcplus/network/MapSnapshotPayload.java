/*
 * Map state for the client: world UUID, dimension, spawn and home coordinates, a placed flag, a
 * phase label with a percentage, and up to 512 radar dots. The codec writes the fields in
 * declaration order and the decoder reads them back in that order. The compact constructors
 * normalise or reject values, so the same checks run when a payload is built and when one is
 * decoded.
 */
package dev.minetia.npcplus.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import dev.minetia.npcplus.map.MapAttitude;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MapSnapshotPayload(UUID world, String dimension, int spawnX, int spawnZ, boolean homeKnown, int homeX,
                                 int homeY, int homeZ, boolean placed, String phase, int percent,
                                 List<Dot> dots) implements CustomPacketPayload {
    public static final Type<MapSnapshotPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("npcplus", "map_snapshot"));
    public static final StreamCodec<FriendlyByteBuf, MapSnapshotPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUUID(payload.world); buf.writeUtf(payload.dimension, 128);
                buf.writeInt(payload.spawnX); buf.writeInt(payload.spawnZ);
                buf.writeBoolean(payload.homeKnown); buf.writeInt(payload.homeX); buf.writeInt(payload.homeY); buf.writeInt(payload.homeZ);
                // The home coordinates are written even when homeKnown is false, so the byte
                // layout never changes.
                buf.writeBoolean(payload.placed); buf.writeUtf(payload.phase, 160); buf.writeVarInt(payload.percent); buf.writeVarInt(payload.dots.size());
                for (Dot dot : payload.dots) {
                    buf.writeVarInt(dot.id); buf.writeDouble(dot.x); buf.writeDouble(dot.y); buf.writeDouble(dot.z);
                    buf.writeByte(dot.attitude); buf.writeUtf(dot.name, 64);
                }
            }, buf -> {
                UUID world = buf.readUUID(); String dim = buf.readUtf(128);
                int sx = buf.readInt(); int sz = buf.readInt(); boolean known = buf.readBoolean();
                int x = buf.readInt(); int y = buf.readInt(); int z = buf.readInt(); boolean placed = buf.readBoolean();
                String phase = buf.readUtf(160); int pc = buf.readVarInt(); int count = buf.readVarInt();
                // The dot count is bounded before the loop, so a bad count fails without reading
                // any dot data.
                if (count < 0 || count > 512) throw new IllegalArgumentException("Radar inválido");
                ArrayList<Dot> dots = new ArrayList<>();
                for (int i = 0; i < count; i++) dots.add(new Dot(buf.readVarInt(),
                        buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readByte(), buf.readUtf(64)));
                return new MapSnapshotPayload(world, dim, sx, sz, known, x, y, z, placed, phase, pc, dots);
            });
    public MapSnapshotPayload {
        // ResourceLocation.parse throws on malformed text, and toString gives the full form:
        // "overworld" becomes "minecraft:overworld".
        Objects.requireNonNull(world); dimension = ResourceLocation.parse(dimension).toString();
        // A null phase becomes "" and longer text is cut to 160 characters; the percentage is
        // clamped, so 150 becomes 100 and -5 becomes 0.
        phase = shortText(phase, 160); percent = Math.max(0, Math.min(100, percent)); dots = List.copyOf(dots);
        if (dots.size() > 512) throw new IllegalArgumentException("Radar demasiado grande");
    }
    /**
     * Returns "" for null and the first n characters of longer strings; shorter strings come back
     * unchanged.
     */
    private static String shortText(String s, int n) { return s == null ? "" : s.length() > n ? s.substring(0, n) : s; }
    @Override public Type<MapSnapshotPayload> type() { return TYPE; }
    public record Dot(int id, double x, double y, double z, byte attitude, String name) {
        /**
         * x and z must be finite and within 30,000,000 in magnitude, while y only has to be
         * finite. A name is cut to 64 characters, which keeps it within the limit writeUtf
         * enforces. Any attitude outside 0 to 2 becomes MapAttitude.PEACEFUL.
         */
        public Dot { if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
                || Math.abs(x) > 30_000_000 || Math.abs(z) > 30_000_000) throw new IllegalArgumentException("Posición inválida");
            name = shortText(name, 64); if (attitude < 0 || attitude > 2) attitude = MapAttitude.PEACEFUL; }
    }
}
