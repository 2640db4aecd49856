// Stand-in for NeoForge's NetworkRegistry: a connection has a channel when the host's network registered that
// payload (both ends run the same mod); only what npcplus calls.
package net.neoforged.neoforge.network.registration;

import host.Network;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

public final class NetworkRegistry {
    private NetworkRegistry() {
    }

    public static boolean hasChannel(ICommonPacketListener listener, ResourceLocation id) {
        return Network.hasChannel(id);
    }
}
