/*
 * Empty server-to-client signal. The client responds by calling
 * ClientCampaignData.requestRecipeGuide. StreamCodec.unit writes no bytes and always decodes to
 * INSTANCE.
 */
package dev.minetia.npcplus.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenRecipeGuidePayload() implements CustomPacketPayload {
    /**
     * A record with no components has only one distinct value, so this shared instance stands for
     * every message.
     */
    public static final OpenRecipeGuidePayload INSTANCE = new OpenRecipeGuidePayload();
    public static final Type<OpenRecipeGuidePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("npcplus", "recipe_guide_open"));
    public static final StreamCodec<FriendlyByteBuf, OpenRecipeGuidePayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
