/*
 * Read-only status command that, after a donutantiesp.info permission check, prints the plugin
 * version, whether ProtocolLib's manager was obtained, and how many materials ConfigManager
 * reports as hidden.
 */
package com.caltevik.donutantiesp.commands;

import com.caltevik.donutantiesp.DonutAntiESP;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class InfoCommand implements CommandExecutor {
    private final DonutAntiESP plugin;

    public InfoCommand(DonutAntiESP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("donutantiesp.info")) {
            sender.sendMessage(ChatColor.RED + "No permission.");
            return true;
        }

        sender.sendMessage(ChatColor.GOLD + "=== DonutAntiESP Info ===");
        sender.sendMessage(ChatColor.YELLOW + "Version: " + plugin.getDescription().getVersion());
        // A null protocolManager, which onEnable leaves when ProtocolLib is absent, is shown as
        // Missing.
        sender.sendMessage(ChatColor.YELLOW + "Protocollib: " + (plugin.getProtocolManager() != null ? "Hooked" : "Missing"));
        sender.sendMessage(ChatColor.YELLOW + "Ores hidden: " + plugin.getConfigManager().getHiddenBlocks().size());
        return true;
    }
}
