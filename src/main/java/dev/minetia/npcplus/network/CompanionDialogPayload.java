/*
 * Server-to-client companion dialog. It carries a token that the player's CompanionChoicePayload
 * echoes back, the speaking entity's id, a name, a subtitle, body text and at most 16 answers. The
 * client hands it to CompanionDialogScreen.receive. The length limits in encode and decode must
 * match, or one side will reject strings that the other side accepts.
 */
package dev.minetia.npcplus.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CompanionDialogPayload(UUID token, int entityId, String name, String subtitle,
                                     String text, List<String> answers) implements CustomPacketPayload {
    public static final Type<CompanionDialogPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("npcplus", "companion_dialog"));
    public static final StreamCodec<FriendlyByteBuf, CompanionDialogPayload> CODEC =
            new StreamCodec<>() {
                @Override public CompanionDialogPayload decode(FriendlyByteBuf buf) {
                    UUID token = buf.readUUID();
                    int id = buf.readVarInt();
                    // The maximum lengths are 128, 160, 5000 and 180 characters per answer;
                    // readUtf fails on any longer string.
                    String name = buf.readUtf(128);
                    String sub = buf.readUtf(160);
                    String text = buf.readUtf(5000);
                    int size = buf.readVarInt();
                    // The count is checked before the read loop, so a negative or oversized value
                    // fails at once without reading any answers.
                    if (size < 0 || size > 16) throw new IllegalArgumentException("Respuestas inválidas");
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < size; i++) list.add(buf.readUtf(180));
                    return new CompanionDialogPayload(token, id, name, sub, text, list);
                }

                @Override public void encode(FriendlyByteBuf buf, CompanionDialogPayload payload) {
                    buf.writeUUID(payload.token);
                    buf.writeVarInt(payload.entityId);
                    buf.writeUtf(payload.name, 128); buf.writeUtf(payload.subtitle, 160);
                    // writeUtf with a maximum throws on any string longer than it, so oversized
                    // dialog text fails when it is sent, not when it is received.
                    buf.writeUtf(payload.text, 5000); buf.writeVarInt(payload.answers.size());
                    for (String answer : payload.answers) buf.writeUtf(answer, 180);
                }
            };
    /**
     * Rejects more than 16 answers on both the sending and the receiving side; List.copyOf makes
     * the list immutable and throws if any answer is null.
     */
    public CompanionDialogPayload { if (answers.size() > 16) throw new IllegalArgumentException("Demasiadas respuestas"); answers = List.copyOf(answers); }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
