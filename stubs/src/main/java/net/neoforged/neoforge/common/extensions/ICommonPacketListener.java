// Stand-in for NeoForge's ICommonPacketListener: a connection end whose channels NetworkRegistry knows.
package net.neoforged.neoforge.common.extensions;

public interface ICommonPacketListener {
}
