/*
 * Server-to-client message that tells the client to play a talk or greet action on an entity
 * identified by both its network id and its UUID. The codec writes the id as a varint, then the
 * UUID, then the boolean, and reads them back in the same order.
 */
package dev.minetia.npcplus.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CharacterActionPayload(int entityId, UUID uuid, boolean talk) implements CustomPacketPayload {
    /**
     * The id npcplus:character_action is the key that the registration in CampaignNetworking binds
     * to this codec.
     */
    public static final Type<CharacterActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("npcplus", "character_action"));
    public static final StreamCodec<FriendlyByteBuf, CharacterActionPayload> CODEC =
            new StreamCodec<>() {
                @Override public CharacterActionPayload decode(FriendlyByteBuf buf) {
                    // The arguments are evaluated left to right, so this read order matches the
                    // write order in encode below.
                    return new CharacterActionPayload(buf.readVarInt(), buf.readUUID(), buf.readBoolean());
                }
                @Override public void encode(FriendlyByteBuf buf, CharacterActionPayload payload) {
                    buf.writeVarInt(payload.entityId);
                    buf.writeUUID(payload.uuid);
                    buf.writeBoolean(payload.talk);
                }
            };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
