// Stand-in for Minecraft's ClientPacketListener: the client's connection to the integrated server; only what
// npcplus calls.
package net.minecraft.client.multiplayer;

import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

public class ClientPacketListener implements ICommonPacketListener {
}
