// Stand-in for NeoForge's PacketDistributor: sends through the host's network; only what npcplus calls.
package net.neoforged.neoforge.network;

import host.Network;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... others) {
        Network.toServer(payload);
        for (CustomPacketPayload other : others) Network.toServer(other);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... others) {
        Network.toClient(player, payload);
        for (CustomPacketPayload other : others) Network.toClient(player, other);
    }
}
