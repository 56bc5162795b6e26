// Stand-in for the Bukkit server: three worlds, the players online, the loaded plugins with their
// plugin.yml commands, permissions (ops have all; others what the console grants), the scheduler,
// services and ProtocolLib's packet manager. What players and the console get is printed, colour
// codes stripped, and kept for getOutput.
package org.bukkit;

import com.comphenix.protocol.ProtocolManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public static final int VIEW_CHUNKS = 10;

    private final File root;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<UUID, String> names = new HashMap<>();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final ProtocolManager protocolManager = new ProtocolManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<String> output = new ArrayList<>();
    private final Thread primaryThread = Thread.currentThread();

    public Server(File root) {
        this.root = root;
        for (World.Environment env : World.Environment.values()) {
            String name = env == World.Environment.NORMAL ? "world" : "world_" + env.name().toLowerCase();
            worlds.put(name, new World(this, name, env));
        }
        Bukkit.setServer(this);
    }

    public void out(String line) {
        line = ChatColor.stripColor(line);
        output.add(line);
        System.out.println(line);
    }

    public List<String> getOutput() { return output; }
    public boolean isPrimaryThread() { return Thread.currentThread() == primaryThread; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public ProtocolManager getProtocolManager() { return protocolManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    public World getWorld(String name) { return worlds.get(name); }
    public List<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }
    public Player getPlayer(String name) { return players.get(name.toLowerCase()); }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Entity getEntity(UUID id) {
        for (World w : worlds.values()) for (Entity e : w.getEntities()) if (e.getUniqueId().equals(id)) return e;
        return null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : new OfflinePlayer() {
            public String getName() { return names.get(id); }
            public UUID getUniqueId() { return id; }
        };
    }

    /** A plugin whose plugin.yml and classes the loader holds. */
    public void load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("no plugin.yml");
            PluginDescriptionFile d = new PluginDescriptionFile(new Yaml().load(in));
            add((JavaPlugin) Class.forName(d.getMain(), true, loader).getDeclaredConstructor().newInstance(), d, loader);
        }
    }

    public void add(JavaPlugin plugin, PluginDescriptionFile d, ClassLoader loader) {
        plugin.init(this, d, new File(root, "plugins/" + d.getName()), loader);
        pluginManager.addPlugin(plugin);
        d.getCommands().forEach((name, aliases) -> {
            PluginCommand c = new PluginCommand(name, plugin);
            // Only bare names and aliases are registered, and the first plugin keeps a clash;
            // Bukkit also registers each as plugin:name, so a later plugin's command stays
            // reachable.
            commands.putIfAbsent(name.toLowerCase(), c);
            aliases.forEach(a -> commands.putIfAbsent(a.toLowerCase(), c));
        });
    }

    /**
     * Enables each plugin after the loaded plugins it (soft) depends on. A missing depend is only
     * warned about, so that a plugin's own check for it runs.
     */
    public void enablePlugins() {
        List<JavaPlugin> todo = pluginManager.getPlugins();
        while (!todo.isEmpty()) {
            JavaPlugin next = todo.stream().filter(p -> todo.stream().noneMatch(o -> needs(p, o))).findFirst().orElse(todo.get(0));
            todo.remove(next);
            // Bukkit does not load a plugin whose hard depend is missing at all.
            for (String dep : next.getDescription().getDepend()) {
                if (pluginManager.getPlugin(dep) == null) out("[WARNING] [" + next.getName() + "] missing dependency " + dep);
            }
            pluginManager.enablePlugin(next);
        }
    }

    private static boolean needs(JavaPlugin p, JavaPlugin o) {
        return p.getDescription().getDepend().contains(o.getName()) || p.getDescription().getSoftDepend().contains(o.getName());
    }

    public void stop() {
        List<JavaPlugin> all = pluginManager.getPlugins();
        for (int i = all.size() - 1; i >= 0; i--) pluginManager.disablePlugin(all.get(i));
    }

    public PluginCommand getPluginCommand(JavaPlugin plugin, String name) {
        PluginCommand c = commands.get(name.toLowerCase());
        return c != null && c.getPlugin() == plugin ? c : null;
    }

    public Boolean permission(String player, String node) { return permissions.get(player.toLowerCase() + " " + node); }
    public void setPermission(String player, String node, boolean value) { permissions.put(player.toLowerCase() + " " + node, value); }

    public Player join(String name, boolean op) {
        Player p = new Player(this, name, op, getWorld("world").getSpawnLocation());
        players.put(name.toLowerCase(), p);
        names.put(p.getUniqueId(), name);
        p.getWorld().addEntity(p);
        out("[server] " + name + " joined" + (op ? " (op)" : ""));
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        players.remove(p.getName().toLowerCase());
        p.getWorld().removeEntity(p);
        p.setOnline(false);
        out("[server] " + p.getName() + " left");
    }

    public int broadcastMessage(String message) {
        // Printed once, not sent to each player as Bukkit does, and the count is just the players
        // online.
        out("[broadcast] " + message);
        return players.size();
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        if (sender == console) out("[console command] " + line);
        // Runs of whitespace split once, so no empty arguments; Bukkit splits on each single
        // space.
        String[] parts = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand c = commands.get(parts[0].toLowerCase());
        if (c == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        if (!c.getPlugin().isEnabled() || c.getExecutor() == null) {
            sender.sendMessage("Cannot execute command '" + parts[0] + "' in plugin " + c.getPlugin().getName());
            return false;
        }
        try {
            // The executor is called directly, with no permission test and no usage message on
            // false, both of which Bukkit's PluginCommand.execute does.
            return c.getExecutor().onCommand(sender, c, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            c.getPlugin().getLogger().severe("Unhandled exception executing command '" + line + "': " + e);
            e.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** The completions for a partial command line; a trailing space starts a new argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand c = commands.get(parts[0].toLowerCase());
        TabCompleter t = c == null || !c.getPlugin().isEnabled() ? null : c.getTabCompleter();
        // No completer gives an empty list, and a null result is passed on; Bukkit falls back to
        // matching online player names in both cases.
        return t == null ? List.of() : t.onTabComplete(sender, c, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }
}
