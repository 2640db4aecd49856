// Stand-in for NeoForge's NetworkRegistry: whether the other end of a connection knows a payload channel.
package net.neoforged.neoforge.network.registration;

import host.Network;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

public final class NetworkRegistry {
    private NetworkRegistry() {
    }

    public static boolean hasChannel(ICommonPacketListener listener, ResourceLocation id) {
        return listener != null && Network.hasChannel(id);
    }
}
