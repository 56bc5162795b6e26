// Stand-in for Bukkit's ConsoleCommandSender: holds every permission, prints what it is sent.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) { Bukkit.getServer().out("[console] " + message); }

    @Override
    public boolean hasPermission(String node) { return true; }

    @Override
    public String getName() { return "CONSOLE"; }
}
