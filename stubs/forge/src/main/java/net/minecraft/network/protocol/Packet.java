// Stand-in for Minecraft's Packet: anything a connection sends.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
