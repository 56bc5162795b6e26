// Stand-in for ProtocolLib's PacketEvent: a packet on its way to a player.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import org.bukkit.entity.Player;

/**
 * The packet is fixed here; ProtocolLib's PacketEvent also has setPacket to replace it.
 */
public class PacketEvent {
    private final Player player;
    private final PacketContainer packet;
    private boolean cancelled;

    public PacketEvent(Player player, PacketContainer packet) {
        this.player = player;
        this.packet = packet;
    }

    public Player getPlayer() { return player; }
    public PacketContainer getPacket() { return packet; }
    public PacketType getPacketType() { return packet.getType(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
