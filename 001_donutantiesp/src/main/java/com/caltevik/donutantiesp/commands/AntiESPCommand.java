/*
 * Handles the admin command's subcommands and its tab completion, both gated by the
 * donutantiesp.admin permission. onCommand switches on the first argument, and a missing or
 * unknown subcommand shows the help lines. addblock and removeblock edit the hidden-blocks string
 * list in the plugin config, save it, then call ConfigManager.loadConfig so the manager picks up
 * the change. All text comes from LanguageManager keys, with placeholder and value pairs passed
 * after each key.
 */
package com.caltevik.donutantiesp.commands;

import com.caltevik.donutantiesp.DonutAntiESP;
import com.caltevik.donutantiesp.managers.ConfigManager;
import com.caltevik.donutantiesp.managers.LanguageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * /dontantiesp command handler and tab completer.
 * All output is looked up from the loaded language file (see LanguageManager).
 */
public class AntiESPCommand implements CommandExecutor, TabCompleter {

    private final DonutAntiESP plugin;
    /**
     * Tab completion returns these in this order, because filter keeps the input order.
     */
    private static final List<String> SUBCOMMANDS = Arrays.asList("reload", "info", "listblocks", "addblock", "removeblock", "lang");

    public AntiESPCommand(DonutAntiESP plugin) {
        this.plugin = plugin;
    }

    private LanguageManager lang() {
        return plugin.getLanguageManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        LanguageManager l = lang();

        // The permission is checked before the argument count, so a sender without it never sees
        // the help text.
        if (!sender.hasPermission("donutantiesp.admin")) {
            sender.sendMessage(l.msg("no-permission"));
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Locale.ROOT keeps matching stable under any default locale; for example, a Turkish
        // locale would otherwise lower-case "INFO" to a dotless-i form that matches no case.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload":
                plugin.reloadEverything();
                // The message is built after the reload, so it uses the language just loaded.
                sender.sendMessage(lang().msg("reload-success"));
                break;

            case "info":
                sendInfo(sender);
                break;

            case "listblocks":
                sender.sendMessage(l.msg("listblocks-header"));
                // One line per material that ConfigManager holds; with none, only the header is
                // sent.
                for (Material m : plugin.getConfigManager().getHiddenBlocks()) {
                    sender.sendMessage(l.msg("listblocks-entry", "%material%", m.name()));
                }
                break;

            case "addblock":
                handleAddBlock(sender, args);
                break;

            case "removeblock":
                handleRemoveBlock(sender, args);
                break;

            case "lang":
                handleLanguage(sender, args);
                break;

            default:
                sendHelp(sender);
                break;
        }
        return true;
    }

    private void sendInfo(CommandSender sender) {
        LanguageManager l = lang();
        ConfigManager cfg = plugin.getConfigManager();
        String en = l.msg("state-enabled");
        String dis = l.msg("state-disabled");

        sender.sendMessage(l.msg("info-header"));
        sender.sendMessage(l.msg("info-version", "%version%", plugin.getVersionString()));
        sender.sendMessage(l.msg("info-protocollib",
                "%status%", plugin.getProtocolManager() != null ? "OK" : "MISSING"));
        sender.sendMessage(l.msg("info-hidden-blocks",
                "%amount%", String.valueOf(cfg.getHiddenBlocks().size())));
        sender.sendMessage(l.msg("info-chest-protection",
                "%state%", cfg.isChestProtectionEnabled() ? en : dis,
                "%mode%", cfg.isChestProtectionOptimized()
                        ? l.msg("mode-optimized") : l.msg("mode-normal")));
        sender.sendMessage(l.msg("info-deep-dark",
                "%state%", cfg.isDeepDarkEnabled() ? en : dis,
                "%y%", String.valueOf(cfg.getDeepDarkYLevel())));
        sender.sendMessage(l.msg("info-players",
                "%players%", String.valueOf(Bukkit.getOnlinePlayers().size())));
        sender.sendMessage(l.msg("info-language",
                "%language%", l.getDisplayName(l.getCurrent()) + " (" + l.getCurrent() + ")"));
    }

    private void handleAddBlock(CommandSender sender, String[] args) {
        LanguageManager l = lang();
        if (args.length < 2) {
            sender.sendMessage(l.msg("addblock-usage"));
            return;
        }
        // The argument is upper-cased before lookup, so "stone" finds STONE. getMaterial returns
        // null for any unknown name.
        Material m = Material.getMaterial(args[1].toUpperCase(Locale.ROOT));
        if (m == null) {
            sender.sendMessage(l.msg("invalid-material"));
            return;
        }
        List<String> list = plugin.getConfig().getStringList("hidden-blocks");
        // The check compares the stored strings exactly, so an existing entry counts as a
        // duplicate only when it was saved in upper case.
        if (list.contains(m.name())) {
            sender.sendMessage(l.msg("addblock-already"));
            return;
        }
        list.add(m.name());
        // The list is written back, saved to disk, and only then reloaded into ConfigManager, so
        // the file and the in-memory set agree.
        plugin.getConfig().set("hidden-blocks", list);
        plugin.saveConfig();
        plugin.getConfigManager().loadConfig();
        sender.sendMessage(l.msg("addblock-success", "%material%", m.name()));
    }

    private void handleRemoveBlock(CommandSender sender, String[] args) {
        LanguageManager l = lang();
        if (args.length < 2) {
            sender.sendMessage(l.msg("removeblock-usage"));
            return;
        }
        // No Material lookup is done here, so an entry whose material no longer exists can still
        // be removed by name.
        String name = args[1].toUpperCase(Locale.ROOT);
        List<String> list = plugin.getConfig().getStringList("hidden-blocks");
        // List.remove returns false when the name is absent and drops only the first match, so a
        // duplicated entry leaves one copy behind.
        if (!list.remove(name)) {
            sender.sendMessage(l.msg("removeblock-notfound"));
            return;
        }
        plugin.getConfig().set("hidden-blocks", list);
        plugin.saveConfig();
        plugin.getConfigManager().loadConfig();
        sender.sendMessage(l.msg("removeblock-success", "%material%", name));
    }

    private void handleLanguage(CommandSender sender, String[] args) {
        LanguageManager l = lang();
        if (args.length < 2) {
            sender.sendMessage(l.msg("lang-usage"));
            sender.sendMessage(l.msg("lang-available", "%languages%", l.getSupportedList()));
            sender.sendMessage(l.msg("lang-current",
                    "%language%", l.getDisplayName(l.getCurrent()) + " (" + l.getCurrent() + ")"));
            return;
        }
        // The code is lower-cased for the lookup, while the error message echoes the argument as
        // it was typed.
        String code = args[1].toLowerCase(Locale.ROOT);
        if (!l.setLanguage(code)) {
            sender.sendMessage(l.msg("lang-unknown", "%code%", args[1]));
            sender.sendMessage(l.msg("lang-available", "%languages%", l.getSupportedList()));
            return;
        }
        // This message is looked up after setLanguage succeeds, so it already appears in the new
        // language.
        sender.sendMessage(l.msg("lang-changed",
                "%language%", l.getDisplayName(code) + " (" + code + ")"));
    }

    private void sendHelp(CommandSender sender) {
        for (String line : lang().msgList("help")) {
            sender.sendMessage(line);
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The same permission gate as onCommand; an empty list offers non-admins nothing.
        if (!sender.hasPermission("donutantiesp.admin")) {
            return Collections.emptyList();
        }
        if (args.length == 1) {
            return filter(SUBCOMMANDS, args[0]);
        }
        if (args.length == 2) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            if (sub.equals("lang")) {
                return filter(LanguageManager.SUPPORTED, args[1]);
            }
            if (sub.equals("removeblock")) {
                // The suggestions are the raw config strings exactly as stored, matching what
                // handleRemoveBlock compares against after upper-casing.
                return filter(plugin.getConfig().getStringList("hidden-blocks"), args[1]);
            }
            if (sub.equals("addblock")) {
                // The list is rebuilt on every completion request by scanning all materials and
                // keeping only blocks.
                List<String> all = new ArrayList<>();
                for (Material m : Material.values()) {
                    if (m.isBlock()) all.add(m.name());
                }
                return filter(all, args[1]);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Case-insensitive prefix match that keeps the original case and order. For example, "LI"
     * against SUBCOMMANDS yields [listblocks], while an empty partial returns all six subcommands.
     */
    private List<String> filter(List<String> options, String partial) {
        String lower = partial.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String s : options) {
            if (s.toLowerCase(Locale.ROOT).startsWith(lower)) {
                out.add(s);
            }
        }
        return out;
    }
}
