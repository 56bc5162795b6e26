/*
 * Runs a repeating scheduler task that first snapshots, per enabled world, the entities at or
 * below the cutoff, then for each online viewer builds the set of those within range and compares
 * it with the set hidden on the previous run. Only targets new to the set get a hide call, and
 * only targets that dropped out get a show call, so each run sends changes rather than the full
 * state. The viewer-to-hidden map is the shared state: tick rewrites it, the quit handler drops a
 * viewer's entry, and stop(true) replays show calls for every recorded pair before clearing it.
 * The constructor registers the listener and calls start, which cancels any earlier timer first so
 * a repeated call does not stack tasks.
 */
package com.caltevik.donutantiesp.managers;

import com.caltevik.donutantiesp.DonutAntiESP;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Periodically hides entities at or below the configured Y-level from
 * players above it who are within range, and shows them again once they
 * leave range or the viewer no longer qualifies.
 */
public class DeepDarkManager implements Listener {

    private final DonutAntiESP plugin;
    private final ConfigManager config;
    /**
     * Viewer UUID to the UUIDs of targets currently hidden from that viewer; tick removes a
     * viewer's entry whenever its new set would be empty.
     */
    private final Map<UUID, Set<UUID>> hiddenByViewer = new HashMap<>();
    /**
     * Handle of the repeating task, or null while nothing is scheduled.
     */
    private BukkitTask task;

    public DeepDarkManager(DonutAntiESP plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
        Bukkit.getPluginManager().registerEvents(this, plugin);
        start();
    }

    public void start() {
        // stop(false) cancels the old timer but keeps the hidden map, so restarting does not
        // re-show and then re-hide everything; if the feature is now disabled, earlier hides stay
        // in place.
        stop(false);
        if (!config.isDeepDarkEnabled()) return;
        int interval = config.getDeepDarkInterval();
        // The interval is used as both the initial delay and the period, in server ticks.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, interval, interval);
    }

    private void tick() {
        int maxY = config.getDeepDarkYLevel();
        double range = config.getDeepDarkRange();
        // Squared distances avoid a square root: range 32 gives 1024, and a target at offsets 20,
        // 20, 10 gives 400 + 400 + 100 = 900, so it counts as in range.
        double rangeSq = range * range;
        boolean hidePlayers = config.isDeepDarkHidePlayers();
        boolean hideEntities = config.isDeepDarkHideEntities();

        // Per-world list of below-cutoff entities, computed once per tick.
        Map<UUID, List<Below>> belowByWorld = new HashMap<>();
        for (World world : Bukkit.getWorlds()) {
            if (!config.isWorldEnabled(world)) continue;
            List<Below> list = null;
            for (Entity e : world.getEntities()) {
                boolean isPlayer = e instanceof Player;
                // Players are skipped unless hidePlayers is on, and every other entity is skipped
                // unless hideEntities is on.
                if (isPlayer ? !hidePlayers : !hideEntities) continue;
                Location loc = e.getLocation();
                // Only strictly higher entities are skipped, so with a cutoff of 0 an entity at y
                // 0.0 is included.
                if (loc.getY() > maxY) continue;
                // The list is created lazily, so a world with no matches gets no map entry and the
                // lookup below returns null.
                if (list == null) list = new ArrayList<>();
                list.add(new Below(e, loc));
            }
            if (list != null) belowByWorld.put(world.getUID(), list);
        }

        for (Player viewer : Bukkit.getOnlinePlayers()) {
            Set<UUID> previous = hiddenByViewer.get(viewer.getUniqueId());
            Set<UUID> current = null;
            Location viewerLoc = viewer.getLocation();
            // A viewer exactly at the cutoff does not qualify; their whole previous set then falls
            // through to the show loop.
            boolean shouldHide = viewerLoc.getY() > maxY
                    && config.isWorldEnabled(viewer.getWorld())
                    && !viewer.hasPermission("donutantiesp.bypass");

            if (shouldHide) {
                List<Below> sameWorld = belowByWorld.get(viewer.getWorld().getUID());
                if (sameWorld != null) {
                    double vx = viewerLoc.getX(), vy = viewerLoc.getY(), vz = viewerLoc.getZ();
                    UUID viewerId = viewer.getUniqueId();
                    for (Below b : sameWorld) {
                        if (b.id.equals(viewerId)) continue;
                        double dx = b.x - vx, dy = b.y - vy, dz = b.z - vz;
                        if (dx * dx + dy * dy + dz * dz > rangeSq) continue;
                        if (current == null) current = new HashSet<>();
                        current.add(b.id);
                        // Targets already hidden stay in the new set but get no second hide call.
                        if (previous != null && previous.contains(b.id)) continue;
                        hide(viewer, b.entity);
                    }
                }
            }

            if (previous != null) {
                for (UUID id : previous) {
                    // Anything in the old set but not the new one has left range, risen above the
                    // cutoff, or the viewer stopped qualifying, so it is shown again.
                    if (current != null && current.contains(id)) continue;
                    Entity e = Bukkit.getEntity(id);
                    if (e != null) {
                        show(viewer, e);
                    } else {
                        // a target that logged out or unloaded stays hidden; keep it to show once back
                        if (current == null) current = new HashSet<>();
                        current.add(id);
                    }
                }
            }

            // Dropping empty entries keeps the map limited to viewers who currently have something
            // hidden.
            if (current == null) hiddenByViewer.remove(viewer.getUniqueId());
            else hiddenByViewer.put(viewer.getUniqueId(), current);
        }
    }

    /**
     * IllegalArgumentException is swallowed so one failing target does not abort the loop for the
     * remaining targets and viewers.
     */
    private void hide(Player viewer, Entity target) {
        try {
            if (target instanceof Player player) viewer.hidePlayer(plugin, player);
            else viewer.hideEntity(plugin, target);
        } catch (IllegalArgumentException ignored) {
        }
    }

    private void show(Player viewer, Entity target) {
        try {
            if (target instanceof Player player) viewer.showPlayer(plugin, player);
            else viewer.showEntity(plugin, target);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * The entry is dropped without show calls, so a rejoining viewer starts with an empty set.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        hiddenByViewer.remove(event.getPlayer().getUniqueId());
    }

    /**
     * With false this only cancels the timer; with true it also shows each recorded target to
     * viewers still online and clears the map, skipping offline viewers and targets that cannot be
     * found.
     */
    public void stop(boolean showEverything) {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (showEverything) {
            for (Map.Entry<UUID, Set<UUID>> entry : hiddenByViewer.entrySet()) {
                Player viewer = Bukkit.getPlayer(entry.getKey());
                if (viewer == null) continue;
                for (UUID id : entry.getValue()) {
                    Entity target = Bukkit.getEntity(id);
                    if (target != null) show(viewer, target);
                }
            }
            hiddenByViewer.clear();
        }
    }

    public void cleanup() {
        stop(true);
    }

    /** Entity and position snapshot taken once per tick. */
    private static final class Below {
        final Entity entity;
        final UUID id;
        /**
         * Coordinates are copied into primitives so the per-viewer distance loop reads plain
         * fields instead of querying each entity again.
         */
        final double x, y, z;

        Below(Entity entity, Location loc) {
            this.entity = entity;
            this.id = entity.getUniqueId();
            this.x = loc.getX();
            this.y = loc.getY();
            this.z = loc.getZ();
        }
    }
}
