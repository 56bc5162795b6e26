/*
 * Builds one DonutAntiESPAPI in onEnable from the shared DonutAntiESP instance and sends both
 * commands here. "apireload" reloads that plugin's config through the API. Any other command
 * treats each argument as a material name and answers whether that material is hidden or
 * disguised.
 */
package example.antiespapi;

import com.caltevik.donutantiesp.DonutAntiESP;
import com.caltevik.donutantiesp.api.DonutAntiESPAPI;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/** Another plugin using DonutAntiESP's API: /hidden MATERIAL... and /apireload. */
public class ApiExample extends JavaPlugin implements CommandExecutor {

    private DonutAntiESPAPI api;

    @Override
    public void onEnable() {
        api = new DonutAntiESPAPI(DonutAntiESP.getInstance());
        getCommand("hidden").setExecutor(this);
        getCommand("apireload").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equals("apireload")) {
            api.reloadConfig();
            sender.sendMessage("DonutAntiESP config reloaded");
            return true;
        }
        // Each name is upper-cased before lookup, so "chest" and "CHEST" resolve alike; a name
        // with no matching Material is answered "unknown material" without asking the API, and
        // with no arguments nothing is sent.
        for (String name : args) {
            Material material = Material.getMaterial(name.toUpperCase());
            sender.sendMessage(name + ": " + (material == null ? "unknown material"
                    : api.isHiddenOrDisguised(material) ? "hidden" : "not hidden"));
        }
        // Returning true in every case stops Bukkit from printing the command's usage text.
        return true;
    }
}
