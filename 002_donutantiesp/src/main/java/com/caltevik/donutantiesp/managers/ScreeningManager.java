/*
 * Runs staff cheat checks: a target is teleported with a staff member to a configured spawn, then
 * either sent back to where they were or banned through a console command. Checking state lives in
 * a set of checked UUIDs and a map of their previous locations, kept in step: startChecking adds
 * to both, and stopChecking or banPlayer removes from both. While checked, a player may use only a
 * few messaging commands, cannot interact, and is banned on quitting.
 */
package com.caltevik.donutantiesp.managers;

import com.caltevik.donutantiesp.DonutAntiESP;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ScreeningManager implements Listener {

    private final DonutAntiESP plugin;
    private final Set<UUID> checkingPlayers;
    private final Map<UUID, Location> previousLocations;
    /**
     * Null until set through setSpawn or loaded from the "screening.spawn" config path;
     * startChecking refuses to run while it is null.
     */
    private Location checkingSpawn;

    public ScreeningManager(DonutAntiESP plugin) {
        this.plugin = plugin;
        this.checkingPlayers = new HashSet<>();
        this.previousLocations = new HashMap<>();
        this.plugin.getServer().getPluginManager().registerEvents(this, plugin);
        
        // Load spawn from config if exists
        if (plugin.getConfig().contains("screening.spawn")) {
            this.checkingSpawn = plugin.getConfig().getLocation("screening.spawn");
        }
    }

    public void setSpawn(Location loc) {
        this.checkingSpawn = loc;
        plugin.getConfig().set("screening.spawn", loc);
        // Saving at once keeps the spawn after a restart, since the constructor reads it back from
        // the same path.
        plugin.saveConfig();
    }

    public Location getSpawn() {
        return checkingSpawn;
    }

    public boolean isChecking(Player player) {
        return checkingPlayers.contains(player.getUniqueId());
    }

    public void startChecking(Player target, Player staff) {
        if (checkingSpawn == null) {
            staff.sendMessage("§cSpawn do sprawdzania nie jest ustawiony! Użyj /spawnset.");
            return;
        }

        if (isChecking(target)) {
            staff.sendMessage("§cTen gracz jest już sprawdzany.");
            return;
        }

        // The previous location is stored before teleporting, because afterwards getLocation would
        // return the spawn.
        previousLocations.put(target.getUniqueId(), target.getLocation());
        checkingPlayers.add(target.getUniqueId());
        target.teleport(checkingSpawn);
        staff.teleport(checkingSpawn);

        Bukkit.broadcastMessage("§6" + target.getName() + " §7jest sprawdzany przez §c" + staff.getName() + "§7.");
        target.sendMessage("");
        target.sendMessage("§6Jesteś sprawdzany przez §6§o" + staff.getName() + ".");
        target.sendMessage("§6Zapraszam na TS3/Discord.");
        target.sendMessage("§cMasz 5 min. by wejść na kanał sprawdzania.");
        
        staff.sendMessage("§6§lSprawdzasz gracza " + target.getName());
    }

    /**
     * staff may be null, as it is only used for the not-being-checked message; the target is
     * returned to the stored location when one exists.
     */
    public void stopChecking(Player target, Player staff) {
        if (!isChecking(target)) {
            if (staff != null) {
                staff.sendMessage("§cTen gracz nie jest sprawdzany.");
            }
            return;
        }

        checkingPlayers.remove(target.getUniqueId());
        Location prev = previousLocations.remove(target.getUniqueId());
        
        if (prev != null) {
            target.teleport(prev);
        }

        Bukkit.broadcastMessage("§6" + target.getName() + " §7jest czysty. Dziękujemy za współpracę.");
    }

    public void banPlayer(Player target, String reason, String durationCommand) {
        // Remove from checking
        if (checkingPlayers.remove(target.getUniqueId())) {
            previousLocations.remove(target.getUniqueId());
        }

        Bukkit.broadcastMessage("§6" + target.getName() + " §7został zbanowany za §e" + reason + ".");

        // Execute ban command
        String cmd = durationCommand
                .replace("%player%", target.getName())
                .replace("%reason%", reason);
        // Placeholders are filled by plain text replacement, so "ban %player% %reason%" becomes
        // "ban", the name, then the reason with its spaces kept; it runs as the console sender.
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if (isChecking(event.getPlayer())) {
            // Logging out during a check results in a ban
            banPlayer(event.getPlayer(), "Wylogowanie się podczas sprawdzania", "ban %player% %reason%"); 
        }
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (isChecking(event.getPlayer())) {
            // Only the first word is compared, lowercased, so "/MSG name hi" counts as "/msg";
            // anything else, including a namespaced form of these commands, is cancelled.
            String msg = event.getMessage().split(" ")[0].toLowerCase();
            // Only messaging commands are allowed during a check
            if (msg.equals("/msg") || msg.equals("/tell") || msg.equals("/helpop") || msg.equals("/r")) {
                return;
            }

            event.setCancelled(true);
            event.getPlayer().sendMessage("§cNie możesz używać komend podczas sprawdzania!");
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (isChecking(event.getPlayer())) {
            // Every interaction by a checked player is cancelled, not only item use.
            event.setCancelled(true);
            event.getPlayer().sendMessage("§cNie możesz używać przedmiotów podczas sprawdzania!");
        }
    }
}
