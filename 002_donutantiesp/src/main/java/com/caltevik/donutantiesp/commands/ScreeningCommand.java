/*
 * Executor shared by the screening commands, choosing behaviour by the command's name. Only
 * players may run it, and each action requires sprawdz.sprawdz. spawnset and spawns store or use
 * the ScreeningManager's spawn location; the other commands resolve an online target from the
 * first argument and hand it to ScreeningManager to start or stop a check, or to ban with a reason
 * and a built ban command string.
 */
package com.caltevik.donutantiesp.commands;

import com.caltevik.donutantiesp.DonutAntiESP;
import com.caltevik.donutantiesp.managers.ScreeningManager;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Obsługuje wszystkie komendy zarządzania weryfikacją (screening).
 */
public class ScreeningCommand implements CommandExecutor {

    private final DonutAntiESP plugin;
    private final ScreeningManager manager;

    public ScreeningCommand(DonutAntiESP plugin) {
        this.plugin = plugin;
        // Read once here, so the plugin must build its ScreeningManager before this constructor
        // runs, or manager stays null for the executor's lifetime.
        this.manager = plugin.getScreeningManager();
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {

        // The pattern variable binds the sender as a Player; console senders are refused since
        // every branch uses the sender's location, teleport or identity.
        if (!(sender instanceof Player staff)) {
            sender.sendMessage("§cKomenda tylko dla graczy.");
            return true;
        }

        // command.getName is the declared command name, not the typed label, so the ss and bw
        // checks match only commands declared under exactly those names.
        String cmd = command.getName().toLowerCase();

        // Ustawianie spawna do weryfikacji
        if (cmd.equalsIgnoreCase("spawnset")) {
            if (!staff.hasPermission("sprawdz.sprawdz")) {
                return noPerm(staff);
            }
            manager.setSpawn(staff.getLocation());
            staff.sendMessage("§cUstawiono spawn dla sprawdzających.");
            return true;
        }

        // Teleport do spawna weryfikacji
        if (cmd.equalsIgnoreCase("spawns") || cmd.equalsIgnoreCase("ss")) {
            if (!staff.hasPermission("sprawdz.sprawdz")) {
                return noPerm(staff);
            }
            if (manager.getSpawn() != null) {
                staff.teleport(manager.getSpawn());
                staff.sendMessage("§cZostałeś przeteleportowany.");
            } else {
                staff.sendMessage("§cSpawn nie ustalony!");
            }
            return true;
        }

        // spawnset and spawns have already returned above, so only the target-based commands need
        // a nick.
        if (args.length < 1) {
            staff.sendMessage("§cPodaj nick gracza.");
            return true;
        }

        // Bukkit.getPlayer searches online players only, so an offline player can't be checked or
        // banned through this executor.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            staff.sendMessage("§cGracz offline lub nie znaleziono.");
            return true;
        }

        // Komenda /sprawdz
        if (cmd.equalsIgnoreCase("sprawdz")) {
            if (!staff.hasPermission("sprawdz.sprawdz")) {
                return noPerm(staff);
            }
            manager.startChecking(target, staff);
            return true;
        }

        // Komenda /czysty
        if (cmd.equalsIgnoreCase("czysty")) {
            if (!staff.hasPermission("sprawdz.sprawdz")) {
                return noPerm(staff);
            }
            if (manager.isChecking(target))
                manager.stopChecking(target, staff);
            else
                staff.sendMessage("§cTen gracz nie jest sprawdzany.");
            return true;
        }

        // Komenda /cheater
        if (cmd.equalsIgnoreCase("cheater")) {
            if (!staff.hasPermission("sprawdz.sprawdz")) {
                return noPerm(staff);
            }
            // Every argument after the nick becomes the reason, joined by single spaces; "/cheater
            // Nick kill aura" gives reason "kill aura" and the string "ban Nick kill aura".
            String reason = args.length > 1 ? catArgs(args, 1) : "Używanie niedozwolonego oprogramowania.";
            manager.banPlayer(target, reason, "ban " + target.getName() + " " + reason);
            return true;
        }

        // Komenda /brakwspolpracy
        if (cmd.equalsIgnoreCase("brakwspolpracy") || cmd.equalsIgnoreCase("bw")) {
            if (!staff.hasPermission("sprawdz.sprawdz")) {
                return noPerm(staff);
            }
            manager.banPlayer(target, "Brak wspolpracy", "ban " + target.getName() + " Brak wspolpracy");
            return true;
        }

        // Komenda /przyznanie
        if (cmd.equalsIgnoreCase("przyznanie")) {
            if (!staff.hasPermission("sprawdz.sprawdz")) {
                return noPerm(staff);
            }
            // Unlike the other two ban branches, this builds a tempban string with a fixed 3d
            // duration and a reason written without Polish diacritics, while the first argument
            // keeps them.
            manager.banPlayer(target, "Przyznanie się do używania cheatów",
                    "tempban " + target.getName() + " 3d Przyznanie sie do uzywania cheatow");
            return true;
        }

        // Reached only by a command name that none of the branches match, and does nothing.
        return true;
    }

    private boolean noPerm(Player p) {
        p.sendMessage("§cBrak uprawnień.");
        return true;
    }

    /**
     * trim removes the trailing space the loop leaves; a start index at or past the array end
     * yields an empty string.
     */
    private String catArgs(String[] args, int start) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < args.length; i++)
            sb.append(args[i]).append(" ");
        return sb.toString().trim();
    }
}
