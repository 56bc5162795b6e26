// Stand-in for an economy plugin behind Vault (a plugin named Vault): balances kept in memory and
// registered as Vault's Economy service. The console gives money with "money <player> <amount>"
// and reads it with "balance <player>".
package standin.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MemoryEconomy extends JavaPlugin implements Economy, CommandExecutor {
    private final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, this);
        getCommand("money").setExecutor(this);
        getCommand("balance").setExecutor(this);
    }

    @Override
    public double getBalance(OfflinePlayer p) { return balances.getOrDefault(p.getUniqueId(), 0.0); }

    /**
     * Vault's Economy returns an EconomyResponse from withdrawPlayer and depositPlayer, while here
     * withdrawPlayer gives a boolean and depositPlayer returns nothing.
     */
    @Override
    public boolean withdrawPlayer(OfflinePlayer p, double amount) {
        if (getBalance(p) < amount) return false;
        balances.put(p.getUniqueId(), getBalance(p) - amount);
        return true;
    }

    @Override
    public void depositPlayer(OfflinePlayer p, double amount) { balances.put(p.getUniqueId(), getBalance(p) + amount); }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player p = args.length > 0 ? Bukkit.getPlayer(args[0]) : null;
        if (p == null || !sender.hasPermission("economy.admin")) {
            sender.sendMessage("Usage: /money <player> <amount> | /balance <player>");
            return true;
        }
        if (command.getName().equals("money")) depositPlayer(p, Double.parseDouble(args[1]));
        sender.sendMessage(p.getName() + " has " + getBalance(p) + "$");
        return true;
    }
}
