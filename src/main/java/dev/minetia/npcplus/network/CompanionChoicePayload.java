/*
 * Client-to-server reply to a companion dialog. It carries the dialog's token and the index of the
 * chosen answer, and on the server thread it is passed to CompanionDialogs.choose. The codec
 * writes the UUID and then the choice as a varint.
 */
package dev.minetia.npcplus.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CompanionChoicePayload(UUID token, int choice) implements CustomPacketPayload {
    public static final Type<CompanionChoicePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("npcplus", "companion_choice"));
    public static final StreamCodec<FriendlyByteBuf, CompanionChoicePayload> CODEC =
            new StreamCodec<>() {
                @Override public CompanionChoicePayload decode(FriendlyByteBuf buf) {
                    // The choice is taken exactly as decoded; this record applies no bounds to it.
                    return new CompanionChoicePayload(buf.readUUID(), buf.readVarInt());
                }

                @Override public void encode(FriendlyByteBuf buf, CompanionChoicePayload payload) {
                    buf.writeUUID(payload.token);
                    buf.writeVarInt(payload.choice);
                }
            };

    @Override public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
