/*
 * Keeps a set of the UUIDs of players who joined after construction, adding on join and removing
 * on quit, and answers membership checks against it. Players already online when it is constructed
 * are not added.
 */
package com.caltevik.donutantiesp.managers;

import com.caltevik.donutantiesp.DonutAntiESP;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerTracker implements Listener {
    private final DonutAntiESP plugin;
    private final Set<UUID> trackedPlayers;

    public PlayerTracker(DonutAntiESP plugin) {
        this.plugin = plugin;
        // The synchronized wrapper makes each single add, remove or contains call hold the set's
        // lock.
        this.trackedPlayers = Collections.synchronizedSet(new HashSet<>());
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        trackedPlayers.add(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        trackedPlayers.remove(event.getPlayer().getUniqueId());
    }

    /**
     * True only between a player's join event and quit event.
     */
    public boolean isTracked(Player player) {
        return trackedPlayers.contains(player.getUniqueId());
    }
}
