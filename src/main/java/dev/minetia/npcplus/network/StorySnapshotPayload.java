/*
 * Carries a campaign status snapshot as a custom network payload under the npcplus:campaign_sync
 * id: an enabled flag, a chapter, a revision counter and a list of player flag keys. Every
 * instance goes through the compact constructor, including those built by the codec's decode. So a
 * received packet meets the same chapter range, 256-entry limit and per-key check as one built
 * locally.
 */
package dev.minetia.npcplus.network;

import dev.minetia.npcplus.story.CampaignState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StorySnapshotPayload(boolean enabled, int chapter, long revision, List<String> playerFlags) implements CustomPacketPayload {
    public static final Type<StorySnapshotPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("npcplus", "campaign_sync"));

    /**
     * Rejects chapters outside 0..CampaignState.MAX_CHAPTER and lists longer than 256, and runs
     * each key through CampaignState.checkKey. The list is then replaced by an immutable copy, so
     * later changes to the caller's list do not reach the record.
     */
    public StorySnapshotPayload {
        if (chapter < 0 || chapter > CampaignState.MAX_CHAPTER || playerFlags.size() > 256) throw new IllegalArgumentException("Resumen de campaña inválido");
        playerFlags.forEach(CampaignState::checkKey);
        playerFlags = List.copyOf(playerFlags);
    }

    public static final StreamCodec<FriendlyByteBuf, StorySnapshotPayload> CODEC = new StreamCodec<>() {
        public StorySnapshotPayload decode(FriendlyByteBuf buf) {
            boolean active = buf.readBoolean();
            int chapter = buf.readVarInt();
            long revision = buf.readLong();
            int count = buf.readVarInt();
            // The count is checked before the loop, so a negative or huge varint cannot drive
            // reads. Each string is limited to 160 characters on both read and write.
            if (count < 0 || count > 256) throw new IllegalArgumentException("Demasiadas marcas de campaña");
            List<String> flags = new ArrayList<>();
            for (int i = 0; i < count; i++) flags.add(buf.readUtf(160));
            return new StorySnapshotPayload(active, chapter, revision, flags);
        }
        // The field order must match decode exactly: boolean, varint chapter, long revision,
        // varint count, then the strings.
        public void encode(FriendlyByteBuf buf, StorySnapshotPayload data) {
            buf.writeBoolean(data.enabled);
            buf.writeVarInt(data.chapter);
            buf.writeLong(data.revision);
            buf.writeVarInt(data.playerFlags.size());
            data.playerFlags.forEach(flag -> buf.writeUtf(flag, 160));
        }
    };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
