// Stand-in for NeoForge's ClientPlayerNetworkEvent: fired as the client joins and leaves a world.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    private final LocalPlayer player;
    private final ClientPacketListener connection;

    protected ClientPlayerNetworkEvent(LocalPlayer player, ClientPacketListener connection) {
        this.player = player;
        this.connection = connection;
    }

    public LocalPlayer getPlayer() {
        return player;
    }

    /**
     * NeoForge's event gives the network Connection here and also a game mode, but this stub gives
     * the packet listener instead.
     */
    public ClientPacketListener getConnection() {
        return connection;
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(LocalPlayer player, ClientPacketListener connection) {
            super(player, connection);
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(LocalPlayer player, ClientPacketListener connection) {
            super(player, connection);
        }
    }
}
