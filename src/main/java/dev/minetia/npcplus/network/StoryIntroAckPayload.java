/*
 * Empty client-to-server acknowledgement registered under story_intro_seen. The server handler
 * passes the sending player to EntryDirector.acknowledge.
 */
package dev.minetia.npcplus.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StoryIntroAckPayload() implements CustomPacketPayload {
    public static final StoryIntroAckPayload INSTANCE = new StoryIntroAckPayload();
    public static final Type<StoryIntroAckPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("npcplus", "story_intro_seen"));
    /**
     * The unit codec sends no bytes; receiving the message at all is the acknowledgement.
     */
    public static final StreamCodec<FriendlyByteBuf, StoryIntroAckPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
