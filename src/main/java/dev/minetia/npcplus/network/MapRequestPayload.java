/*
 * Single-flag request named radar; the codec writes and reads one boolean.
 */
package dev.minetia.npcplus.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MapRequestPayload(boolean radar) implements CustomPacketPayload {
    public static final Type<MapRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("npcplus", "map_request"));
    /**
     * StreamCodec.of takes the encoder first and the decoder second.
     */
    public static final StreamCodec<FriendlyByteBuf, MapRequestPayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeBoolean(payload.radar), buf -> new MapRequestPayload(buf.readBoolean()));

    @Override public Type<MapRequestPayload> type() { return TYPE; }
}
