/*
 * Empty server-to-client signal asking the client to show the story intro through
 * ClientCampaignData.requestStoryIntro. The client replies afterwards with StoryIntroAckPayload.
 */
package dev.minetia.npcplus.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StoryIntroPayload() implements CustomPacketPayload {
    public static final StoryIntroPayload INSTANCE = new StoryIntroPayload();

    public static final Type<StoryIntroPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("npcplus", "story_intro"));

    /**
     * Nothing is written to the wire, and decoding always yields INSTANCE.
     */
    public static final StreamCodec<FriendlyByteBuf, StoryIntroPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
