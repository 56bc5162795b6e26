// Stand-in for Bukkit's static facade: every call goes to the running stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    /**
     * Replaces any earlier server, unlike Bukkit, which throws once a server is set.
     */
    public static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    /**
     * Exact, case-insensitive names only; Bukkit's getPlayer also matches a name prefix.
     */
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static Entity getEntity(UUID id) { return server.getEntity(id); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static boolean isPrimaryThread() { return server.isPrimaryThread(); }

    /** The holder is ignored: the stand-in keeps only size and title. */
    public static Inventory createInventory(Object holder, int size, String title) { return new Inventory(size, title); }
}
