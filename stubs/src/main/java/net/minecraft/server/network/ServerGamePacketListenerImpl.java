// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; the host prints what it sends.
package net.minecraft.server.network;

import host.Log;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

public class ServerGamePacketListenerImpl implements ICommonPacketListener {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        Log.message(player.getScoreboardName() + " packet", packet.toString());
    }
}
