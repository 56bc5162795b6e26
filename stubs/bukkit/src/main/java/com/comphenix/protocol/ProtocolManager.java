// Stand-in for ProtocolLib's ProtocolManager: while a plugin named ProtocolLib is enabled, every
// block change the stand-in server sends a player passes the BLOCK_CHANGE listeners, by priority,
// which may rewrite or cancel it, and every chunk a player's client gets anew the MAP_CHUNK ones.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedBlockData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ProtocolManager {
    private final List<PacketAdapter> listeners = new ArrayList<>();

    public void addPacketListener(PacketAdapter listener) {
        listeners.add(listener);
        listeners.sort(Comparator.comparing(PacketAdapter::getPriority));
    }

    public void removePacketListeners(JavaPlugin plugin) { listeners.removeIf(l -> l.getPlugin() == plugin); }

    /** Stand-in only: the block the client gets after the listeners, or null when one cancelled it. */
    public Material sendBlockChange(Player to, Location at, Material type) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.BLOCK_CHANGE);
        packet.getBlockPositionModifier().write(0, new BlockPosition(at.getBlockX(), at.getBlockY(), at.getBlockZ()));
        packet.getBlockData().write(0, WrappedBlockData.createData(type));
        return send(to, packet) ? packet.getBlockData().read(0).getType() : null;
    }

    /** Stand-in only: the chunk at cx, cz (chunk coordinates) is sent to the player's client. */
    public void sendChunk(Player to, int cx, int cz) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.MAP_CHUNK);
        packet.getIntegers().write(0, cx).write(1, cz);
        send(to, packet);
    }

    /** False when a listener cancelled the packet. */
    private boolean send(Player to, PacketContainer packet) {
        JavaPlugin lib = Bukkit.getPluginManager().getPlugin("ProtocolLib");
        if (lib == null || !lib.isEnabled()) return true;
        PacketEvent event = new PacketEvent(to, packet);
        for (PacketAdapter l : new ArrayList<>(listeners)) {
            if (l.getTypes().contains(packet.getType())) l.onPacketSending(event);
        }
        return !event.isCancelled();
    }
}
