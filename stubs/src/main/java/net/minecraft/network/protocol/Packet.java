// Stand-in for Minecraft's Packet: a vanilla packet a connection sends.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
