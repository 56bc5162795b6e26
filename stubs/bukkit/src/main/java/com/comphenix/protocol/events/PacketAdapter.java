// Stand-in for ProtocolLib's PacketAdapter: a plugin's listener for outgoing packets of some types.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Only outgoing packets reach it, unlike ProtocolLib's PacketAdapter, which also has
 * onPacketReceiving.
 */
public abstract class PacketAdapter {
    protected final JavaPlugin plugin;
    private final ListenerPriority priority;
    private final List<PacketType> types;

    public PacketAdapter(JavaPlugin plugin, ListenerPriority priority, PacketType... types) {
        this.plugin = plugin;
        this.priority = priority;
        this.types = List.of(types);
    }

    public JavaPlugin getPlugin() { return plugin; }
    public ListenerPriority getPriority() { return priority; }
    public List<PacketType> getTypes() { return types; }

    public void onPacketSending(PacketEvent event) {
    }
}
