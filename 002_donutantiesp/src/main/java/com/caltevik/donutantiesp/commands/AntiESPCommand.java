/*
 * Admin command that reports and edits the hidden block materials. addblock and removeblock edit
 * the hidden-blocks string list in the plugin's Bukkit config, save it to disk and then call
 * ConfigManager.loadConfig, which the reload subcommand calls on its own; info and listblocks only
 * read from ConfigManager.
 */
package com.caltevik.donutantiesp.commands;

import com.caltevik.donutantiesp.DonutAntiESP;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class AntiESPCommand implements CommandExecutor {

    private final DonutAntiESP plugin;

    public AntiESPCommand(DonutAntiESP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before any argument parsing, so even the help text needs donutantiesp.admin.
        if (!sender.hasPermission("donutantiesp.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lower-casing makes subcommand names case-insensitive; anything unrecognised falls to
        // default and shows help.
        switch (args[0].toLowerCase()) {
            case "reload":
                plugin.getConfigManager().loadConfig();
                sender.sendMessage(ChatColor.GREEN + "Configuration reloaded!");
                break;
            case "info":
                sender.sendMessage(ChatColor.GOLD + "DonutAntiESP v" + plugin.getDescription().getVersion());
                sender.sendMessage(ChatColor.YELLOW + "Ores hidden: "
                        + plugin.getConfigManager().getHiddenBlocks().size());
                break;
            case "listblocks":
                sender.sendMessage(ChatColor.GOLD + "Hidden Blocks:");
                for (Material mat : plugin.getConfigManager().getHiddenBlocks()) {
                    sender.sendMessage(ChatColor.YELLOW + "- " + mat.name());
                }
                break;
            case "addblock":
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /daesp addblock <MATERIAL>");
                    return true;
                }
                // Upper-casing lets "diamond_ore" resolve to DIAMOND_ORE; getMaterial returns null
                // for unknown names, which gives the invalid-material reply.
                Material matAdd = Material.getMaterial(args[1].toUpperCase());
                if (matAdd != null) {
                    // Duplicates are found by comparing against the raw config strings by exact
                    // name, not against ConfigManager's parsed set.
                    List<String> list = plugin.getConfig().getStringList("hidden-blocks");
                    if (!list.contains(matAdd.name())) {
                        list.add(matAdd.name());
                        plugin.getConfig().set("hidden-blocks", list);
                        plugin.saveConfig();
                        plugin.getConfigManager().loadConfig(); // Reloading to apply changes immediately
                        sender.sendMessage(ChatColor.GREEN + "Added " + matAdd.name() + " to hidden blocks.");
                    } else {
                        sender.sendMessage(ChatColor.RED + "Block already hidden.");
                    }
                } else {
                    sender.sendMessage(ChatColor.RED + "Invalid material.");
                }
                break;
            case "removeblock":
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /daesp removeblock <MATERIAL>");
                    return true;
                }

                // Unlike addblock, the name is not resolved to a Material, so any stored string
                // can be removed as long as it matches after upper-casing.
                String matName = args[1].toUpperCase();
                List<String> listBase = plugin.getConfig().getStringList("hidden-blocks");

                if (listBase.contains(matName)) {
                    // List.remove(Object) drops only the first equal entry, so a name listed twice
                    // in the file stays once after this.
                    listBase.remove(matName);
                    plugin.getConfig().set("hidden-blocks", listBase);
                    plugin.saveConfig();
                    plugin.getConfigManager().loadConfig(); // Reladowanie configu = update listy w pamieci
                    sender.sendMessage(ChatColor.GREEN + "Removed " + matName + " from hidden blocks.");
                } else {
                    sender.sendMessage(ChatColor.RED + "Block not found in hidden list.");
                }
                break;
            default:
                sendHelp(sender);
                break;
        }

        // Returning true on every path, bad input included, keeps Bukkit from also printing the
        // command's usage string.
        return true;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "--- DonutAntiESP Help ---");
        sender.sendMessage(ChatColor.YELLOW + "/daesp reload, info, listblocks");
        sender.sendMessage(ChatColor.YELLOW + "/daesp addblock <MATERIAL>");
        sender.sendMessage(ChatColor.YELLOW + "/daesp removeblock <MATERIAL>");
    }
}
