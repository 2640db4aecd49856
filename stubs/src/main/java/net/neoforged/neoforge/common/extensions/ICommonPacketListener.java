// Stand-in for NeoForge's ICommonPacketListener: a side's end of a connection, only what npcplus calls.
package net.neoforged.neoforge.common.extensions;

public interface ICommonPacketListener {
}
