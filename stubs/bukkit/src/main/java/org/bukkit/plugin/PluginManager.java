// Stand-in for Bukkit's PluginManager: the loaded plugins and their @EventHandler methods. An event
// goes to the handlers of its exact class, by priority, as Bukkit's per-class handler lists do.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(JavaPlugin plugin, Listener listener, Method method, EventHandler info) {
    }

    private final Server server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    public void addPlugin(JavaPlugin plugin) { plugins.put(plugin.getName(), plugin); }
    public JavaPlugin getPlugin(String name) { return plugins.get(name); }
    public List<JavaPlugin> getPlugins() { return new ArrayList<>(plugins.values()); }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned here; Bukkit also registers handlers that the listener's
        // own class declares non-public.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info != null && m.getParameterCount() == 1) handlers.add(new Handler(plugin, listener, m, info));
        }
        handlers.sort(Comparator.comparing(h -> h.info.priority()));
    }

    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (h.method.getParameterTypes()[0] != event.getClass() || !h.plugin.isEnabled()) continue;
            if (h.info.ignoreCancelled() && event.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                h.plugin.getLogger().severe("Could not pass event " + event.getClass().getSimpleName() + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            plugin.getLogger().severe("Error occurred while enabling " + plugin.getName() + ": " + t);
            t.printStackTrace();
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        plugin.setEnabled(false);
        // A throwing onDisable is not caught here, so that plugin's handlers, tasks and packet
        // listeners stay, and services are never unregistered; Bukkit logs the failure, still
        // clears listeners and tasks, and unregisters the plugin's services.
        plugin.onDisable();
        handlers.removeIf(h -> h.plugin == plugin);
        server.getScheduler().cancelTasks(plugin);
        server.getProtocolManager().removePacketListeners(plugin);
    }
}
